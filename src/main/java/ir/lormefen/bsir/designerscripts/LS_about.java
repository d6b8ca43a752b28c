/*
 * Lays out one screen: every view is scaled, then three labels are placed by fractions of the
 * screen width and height.
 */
package ir.lormefen.bsir.designerscripts;

public class LS_about{
public static void LS_general(java.util.LinkedHashMap<String,anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height,
   float scale) {
	anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
anywheresoftware.b4a.keywords.LayoutBuilder.scaleAll(views);

views.get("label1").vw.setLeft((int)(0.1d*width));
views.get("label1").vw.setWidth((int)(0.9d*width - (0.1d*width)));
// Centres the label at 30% of the height using its already scaled height; for height 1000 and
// label height 60, top is 300 - 30 = 270.
views.get("label1").vw.setTop((int)((0.3d * height) - (views.get("label1").vw.getHeight() / 2)));

views.get("label2").vw.setLeft((int)(0.1d*width));
views.get("label2").vw.setWidth((int)(0.9d*width - (0.1d*width)));
views.get("label2").vw.setTop((int)((0.45d * height) - (views.get("label2").vw.getHeight() / 2)));

views.get("label4").vw.setLeft((int)((0.5d * width) - (views.get("label4").vw.getWidth() / 2)));
views.get("label4").vw.setTop((int)((0.6d * height) - (views.get("label4").vw.getHeight() / 2)));
}
}
