/*
 * Scales every view of the main screen, then places four text fields alternating between the left
 * and right halves, a centred button and a small square image near the top-right corner.
 */
package ir.lormefen.bsir.designerscripts;

public class LS_main{
public static void LS_general(java.util.LinkedHashMap<String,anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height,
   float scale) {
	anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
anywheresoftware.b4a.keywords.LayoutBuilder.scaleAll(views);

views.get("edittext1").vw.setLeft((int)(0.03d*width));
views.get("edittext1").vw.setWidth((int)(0.47d*width - (0.03d*width)));
views.get("edittext1").vw.setTop((int)(0.12d*height));
views.get("edittext1").vw.setHeight((int)(0.21d*height - (0.12d*height)));

views.get("edittext2").vw.setLeft((int)(0.53d*width));
views.get("edittext2").vw.setWidth((int)(0.97d*width - (0.53d*width)));
views.get("edittext2").vw.setTop((int)(0.23d*height));
views.get("edittext2").vw.setHeight((int)(0.32d*height - (0.23d*height)));

views.get("edittext3").vw.setLeft((int)(0.03d*width));
views.get("edittext3").vw.setWidth((int)(0.47d*width - (0.03d*width)));
views.get("edittext3").vw.setTop((int)(0.38d*height));
views.get("edittext3").vw.setHeight((int)(0.47d*height - (0.38d*height)));

views.get("edittext4").vw.setLeft((int)(0.53d*width));
views.get("edittext4").vw.setWidth((int)(0.97d*width - (0.53d*width)));
views.get("edittext4").vw.setTop((int)(0.51d*height));
views.get("edittext4").vw.setHeight((int)(0.6d*height - (0.51d*height)));

// The button is centred vertically at 75% of the height, so its height must already be set by the
// scaling above; with height 1000 and button height 80, top is 710.
views.get("button1").vw.setLeft((int)(0.3d*width));
views.get("button1").vw.setWidth((int)(0.7d*width - (0.3d*width)));
views.get("button1").vw.setTop((int)(0.75d*height - ((views.get("button1").vw.getHeight() / 2))));

// Width is set first because the next line copies it into the height, making the image square; at
// width 1000 it is 90 by 90, placed at left 895.
views.get("imageview1").vw.setWidth((int)(0.09d*width));
views.get("imageview1").vw.setHeight(views.get("imageview1").vw.getWidth());
views.get("imageview1").vw.setLeft((int)(0.895d*width));
views.get("imageview1").vw.setTop((int)(0.01d*height));

}
}
