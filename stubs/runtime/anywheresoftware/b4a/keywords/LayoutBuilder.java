// A stand-in for the B4A designer-layout runtime (anywheresoftware.b4a), which no registry serves:
// it loads a screen's layout, runs its designer script (designerscripts/LS_<name>) and auto-scales,
// with only what this app calls. Views are placed in an AbsoluteLayout through their layout params.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

public class LayoutBuilder {

    private static double scaleRate;

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    // Multiplies each view's left, top, width, height and text size by the auto-scale of this screen:
    // views grow slightly on a screen larger than the designer's 320 x 430 dip, and shrink on a smaller one.
    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        for (ViewWrapperAndAnchor anchor : views.values()) {
            View view = anchor.vw.view;
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            double scale = 1 + scaleRate * ((dm.widthPixels + dm.heightPixels) / ((320 + 430) * dm.density) - 1);
            AbsoluteLayout.LayoutParams params = anchor.vw.params();
            params.x = (int) (params.x * scale);
            params.y = (int) (params.y * scale);
            if (params.width > 0)
                params.width = (int) (params.width * scale);
            if (params.height > 0)
                params.height = (int) (params.height * scale);
            view.setLayoutParams(params);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * scale));
            }
        }
    }

    // Loads layout <name> into the activity, each view under its id's name, placed by LS_<name> for the screen's size.
    public static void loadLayout(Activity activity, String name) {
        String packageName = activity.getPackageName();
        ViewGroup root = (ViewGroup) activity.getLayoutInflater()
                .inflate(activity.getResources().getIdentifier(name, "layout", packageName), null);
        LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            views.put(activity.getResources().getResourceEntryName(view.getId()), new ViewWrapperAndAnchor(view));
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        try {
            Class.forName(packageName + ".designerscripts.LS_" + name)
                    .getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class)
                    .invoke(null, views, dm.widthPixels, dm.heightPixels, dm.density);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("layout " + name + " failed", e);
        }
        activity.setContentView(root);
    }

    public static class ViewWrapperAndAnchor {
        public final ViewWrapper vw;

        ViewWrapperAndAnchor(View view) {
            vw = new ViewWrapper(view);
        }
    }

    public static class ViewWrapper {
        final View view;

        ViewWrapper(View view) {
            this.view = view;
        }

        AbsoluteLayout.LayoutParams params() {
            return (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        }

        public void setLeft(int left) {
            params().x = left;
            view.requestLayout();
        }

        public void setTop(int top) {
            params().y = top;
            view.requestLayout();
        }

        public void setWidth(int width) {
            params().width = width;
            view.requestLayout();
        }

        public void setHeight(int height) {
            params().height = height;
            view.requestLayout();
        }

        public int getWidth() {
            return params().width;
        }

        public int getHeight() {
            return params().height;
        }
    }
}
