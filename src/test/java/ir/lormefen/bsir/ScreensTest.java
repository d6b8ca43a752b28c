/*
 * Checks that each screen, built by Robolectric at the configured size, puts its views at the
 * pixel bounds its designer script computes. Expected values are fractions of W and H truncated to
 * int, or fixed pixel sizes that already include the auto-scale from the class comment. Centred
 * views subtract half their scaled size from the anchor point.
 */
package ir.lormefen.bsir;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Each screen started as the app starts it, on an 800 x 1400 px screen at density 2, where the designer
// scripts' auto-scale is 1 + 0.3 * ((800 + 1400) / (750 * 2) - 1) = 1.14: views stand where LS_<screen> puts them.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class ScreensTest {

    /**
     * Pixel size of w400dp-h700dp at xhdpi, density 2.
     */
    private static final int W = 800, H = 1400;

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Compares laid-out bounds in px, relative to the parent, with a message naming which one
     * failed.
     */
    private static void assertBounds(View view, int left, int top, int width, int height) {
        assertEquals("left", left, view.getLeft());
        assertEquals("top", top, view.getTop());
        assertEquals("width", width, view.getWidth());
        assertEquals("height", height, view.getHeight());
    }

    @Test
    public void mainPlacesItsViews() {
        Activity activity = Robolectric.buildActivity(main.class).setup().get();
        assertBounds(view(activity, R.id.edittext2), (int) (0.53d * W), (int) (0.23d * H),
                (int) (0.97d * W - (0.53d * W)), (int) (0.32d * H - (0.23d * H)));
        // button1: its designed 50 dip height, scaled to 114 px, centred on 0.75 of the height
        assertBounds(view(activity, R.id.button1), (int) (0.3d * W), (int) (0.75d * H - 57),
                (int) (0.7d * W - (0.3d * W)), 114);
        assertBounds(view(activity, R.id.imageview1), (int) (0.895d * W), (int) (0.01d * H), 72, 72);
    }

    @Test
    public void aboutPlacesItsViews() {
        Activity activity = Robolectric.buildActivity(about.class).setup().get();
        // label4: designed 120 x 40 dip, scaled to 273 x 91 px, centred on the middle and 0.6 of the height
        assertBounds(view(activity, R.id.label4), (int) (0.5d * W - 136), (int) (0.6d * H - 45), 273, 91);
        // label1 shares label4's 91 px height, centred on 0.3 of the height.
        assertBounds(view(activity, R.id.label1), (int) (0.1d * W), (int) (0.3d * H - 45),
                (int) (0.9d * W - (0.1d * W)), 91);
    }

    @Test
    public void helpPlacesItsScrollView() {
        Activity activity = Robolectric.buildActivity(help.class).setup().get();
        assertBounds(view(activity, R.id.scrollview1), (int) (0.05d * W), (int) (0.02d * H),
                (int) (0.95d * W - (0.05d * W)), (int) (0.85d * H - (0.02d * H)));
    }

    @Test
    public void delAdsPlacesItsViews() {
        Activity activity = Robolectric.buildActivity(del_ads.class).setup().get();
        assertBounds(view(activity, R.id.label3), (int) (0.2d * W), (int) (0.66d * H),
                (int) (0.3d * W - (0.2d * W)), (int) (0.77d * H - (0.66d * H)));
        assertBounds(view(activity, R.id.imageview1), (int) (0.46d * W), (int) (0.79d * H),
                (int) (0.55d * W - (0.46d * W)), (int) (0.85d * H - (0.79d * H)));
    }

    @Test
    public void bazaarShowsItsLayout() {
        Activity activity = Robolectric.buildActivity(bazaar.class).setup().get();
        // Child 0 of the content is the layout's inflated root.
        View layout = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Exact class match, so a subclass of AbsoluteLayout would fail.
        assertEquals(AbsoluteLayout.class, layout.getClass());
        // The root spans the whole 800 px width.
        assertEquals(W, layout.getWidth());
    }
}
