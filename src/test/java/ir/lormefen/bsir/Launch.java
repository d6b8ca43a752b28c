/*
 * Builds one screen chosen by name under Robolectric with its own AdServer, waits for its banner
 * if it has one, then prints the view tree and every request the server received. Its helpers
 * idleUntil and find are also used by AdsTest.
 */
package ir.lormefen.bsir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import net.melsafen.jhub.ads.AdView;

// Starts one screen of the app, as the phone would, and prints what it shows:
// mvn -q -B test -Dtest=Launch -Dscreen=main (or about, help, del_ads, bazaar). Kept out of the plain test run.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Defaults to main; any other name must match a class in ir.lormefen.bsir or Class.forName
        // throws.
        String screen = System.getProperty("screen", "main");
        AdServer server = new AdServer();
        // Set before the activity is built, so its banner asks this server.
        System.setProperty("net.melsafen.jhub.ads.server", server.url());
        Activity activity = Robolectric
                .buildActivity((Class<? extends Activity>) Class.forName("ir.lormefen.bsir." + screen)).setup().get();
        View content = activity.findViewById(android.R.id.content);
        AdView banner = find(content, AdView.class);
        // A screen without a banner stops waiting at once; otherwise the wait lasts until the ad
        // shows or the time runs out.
        idleUntil(() -> banner == null || banner.getVisibility() == View.VISIBLE);
        System.out.println("screen " + screen + ": " + content.getWidth() + "x" + content.getHeight() + " px");
        print(content, "");
        if (banner != null) {
            ImageView image = find(banner, ImageView.class);
            // The image size is printed only when the banner holds an ImageView.
            System.out.println("ad banner " + (banner.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + (image == null ? "" : ", image " + ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()
                            + "x" + ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() + " px"));
            System.out.println("ad server received: " + server.received);
        }
        server.stop();
    }

    // Idles the main looper until the condition holds, or 10 seconds pass.
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the limit; the condition is checked before each sleep, so one
        // already true returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first: the view itself, then each child in order; null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        // The loop condition also ends at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void print(View view, String indent) {
        int[] place = new int[2];
        // Position within the window, unlike getLeft and getTop, which are relative to the parent.
        view.getLocationInWindow(place);
        // Views without an id skip the resource name, since getResourceEntryName would throw for
        // NO_ID.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId()))
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + " at " + place[0] + "," + place[1] + " size " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
