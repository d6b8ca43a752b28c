/*
 * Scales every view of one screen, then gives five views fixed bounds as fractions of width and
 * height, stacking a large label, a button, two side-by-side labels and an image down the screen.
 */
package ir.lormefen.bsir.designerscripts;

public class LS_del_ads{
public static void LS_general(java.util.LinkedHashMap<String,anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height,
   float scale) {
	anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
anywheresoftware.b4a.keywords.LayoutBuilder.scaleAll(views);

// Each width or height is the difference of two fractions; at width 1000 this label runs from 50
// to 950, so its width is 900.
views.get("label1").vw.setLeft((int)(0.05d*width));
views.get("label1").vw.setWidth((int)(0.95d*width - (0.05d*width)));
views.get("label1").vw.setTop((int)(0.05d*height));
views.get("label1").vw.setHeight((int)(0.55d*height - (0.05d*height)));

views.get("button1").vw.setLeft((int)(0.3d*width));
views.get("button1").vw.setWidth((int)(0.7d*width - (0.3d*width)));
views.get("button1").vw.setTop((int)(0.56d*height));
views.get("button1").vw.setHeight((int)(0.66d*height - (0.56d*height)));

views.get("label2").vw.setLeft((int)(0.3d*width));
views.get("label2").vw.setWidth((int)(0.7d*width - (0.3d*width)));
views.get("label2").vw.setTop((int)(0.66d*height));
views.get("label2").vw.setHeight((int)(0.77d*height - (0.66d*height)));

// Label3 fills the 20% to 30% strip just left of label2, which starts at 30%, on the same row.
views.get("label3").vw.setLeft((int)(0.2d*width));
views.get("label3").vw.setWidth((int)(0.3d*width - (0.2d*width)));
views.get("label3").vw.setTop((int)(0.66d*height));
views.get("label3").vw.setHeight((int)(0.77d*height - (0.66d*height)));

views.get("imageview1").vw.setLeft((int)(0.46d*width));
views.get("imageview1").vw.setWidth((int)(0.55d*width - (0.46d*width)));
views.get("imageview1").vw.setTop((int)(0.79d*height));
views.get("imageview1").vw.setHeight((int)(0.85d*height - (0.79d*height)));

}
}
