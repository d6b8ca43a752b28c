/*
 * Adds an ad banner to an activity from string arguments: a full-screen frame is laid over the
 * content with the banner placed by gravity, and attaching it starts loading.
 */
package net.melsafen.jhub.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ParsHubB4APlugin {
    public static void createAdView(Activity activity, String verticalGravity, String horizontalGravity) {
        int layoutParamsGravity = 0;
        // Anything but top, including null, puts the banner at the bottom; horizontally, anything
        // but left or right centres it.
        if ("top".equalsIgnoreCase(verticalGravity))
            layoutParamsGravity = Gravity.TOP;
        else
            layoutParamsGravity = Gravity.BOTTOM;

        if ("left".equalsIgnoreCase(horizontalGravity))
            layoutParamsGravity |= Gravity.LEFT;
        else if ("right".equalsIgnoreCase(horizontalGravity))
            layoutParamsGravity |= Gravity.RIGHT;
        else
            layoutParamsGravity |= Gravity.CENTER;

        FrameLayout layout = new FrameLayout(activity);
        AdView adView = new AdView(activity);
        layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, layoutParamsGravity));

        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void setDisabled(String disabled) {
        // Only true, in any case, disables ads; other strings and null enable them.
        ParsHubAds.setDisabled(Boolean.parseBoolean(disabled));
    }

}
