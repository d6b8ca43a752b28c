/*
 * Scales every view, then stretches the scroll view across 5% to 95% of the width and 2% to 85% of
 * the height; at 1000 by 2000 that is 900 wide and 1660 high.
 */
package ir.lormefen.bsir.designerscripts;

public class LS_help{
public static void LS_general(java.util.LinkedHashMap<String,anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height,
   float scale) {
	anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
anywheresoftware.b4a.keywords.LayoutBuilder.scaleAll(views);

views.get("scrollview1").vw.setLeft((int)(0.05d*width));
views.get("scrollview1").vw.setWidth((int)(0.95d*width - (0.05d*width)));
views.get("scrollview1").vw.setTop((int)(0.02d*height));
views.get("scrollview1").vw.setHeight((int)(0.85d*height - (0.02d*height)));

}
}
