/*
 * Drives the main screen's ad banner under Robolectric against a local AdServer, whose URL reaches
 * the ad library through the system property net.melsafen.jhub.ads.server. One server serves the
 * whole class: before each test its image, headers and request log are reset, and after each test
 * the screen is destroyed and ads are switched back on. Tests read what the server logged,
 * filtered by the dispatch parameter, and wait with Launch.idleUntil, which pumps the main looper
 * while the banner's answers arrive. Covered are display and size, error answers, taps, switching
 * ads off and on, placement gravities and test mode from manifest meta-data.
 */
package ir.lormefen.bsir;

import static ir.lormefen.bsir.Launch.find;
import static ir.lormefen.bsir.Launch.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;
import net.melsafen.jhub.ads.AdView;
import net.melsafen.jhub.ads.ParsHubB4APlugin;

// The ad banner of the main screen, against the stand-in ad server.
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Shared by all tests; its public fields choose each answer and its received list logs every
     * request.
     */
    private static AdServer server;

    /**
     * The server's first image bytes, kept so resetServer can restore them after a test sets
     * server.image to null.
     */
    private static byte[] ad;

    /**
     * Null until startMain runs; closeMain destroys it only if set.
     */
    private ActivityController<main> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer();
        ad = server.image;
        // Set before any activity is built, so every banner in this class asks this server.
        System.setProperty("net.melsafen.jhub.ads.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        server.image = ad;
        // Null means the server sends no target, uuid or type header with the ad.
        server.target = server.uuid = server.type = null;
        server.received.clear();
    }

    @After
    public void closeMain() throws InterruptedException {
        if (controller != null)
            controller.pause().stop().destroy();
        // ads on again: other screens' banners load again, and settle before the next test
        ParsHubB4APlugin.setDisabled("false");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
    }

    private AdView startMain() {
        // setup() runs create, start and resume, so main's onCreate has already added the banner.
        controller = Robolectric.buildActivity(main.class).setup();
        // find returns the first AdView in depth-first order, or null if there is none.
        return find(controller.get().findViewById(android.R.id.content), AdView.class);
    }

    private AdView startShown() throws InterruptedException {
        AdView banner = startMain();
        // idleUntil gives up after 10 seconds without failing, so the assert is what reports a
        // banner that never showed.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        return banner;
    }

    private List<Map<String, String>> received(String dispatch) {
        // received is a synchronizedList; streaming it needs the list's own lock while the server
        // thread may still be adding.
        synchronized (server.received) {
            return server.received.stream().filter(p -> dispatch.equals(p.get("dispatch"))).collect(Collectors.toList());
        }
    }

    // Waits for the request to reach the server and for what the banner does with the answer.
    private void awaitAnswer(String dispatch) throws InterruptedException {
        idleUntil(() -> !received(dispatch).isEmpty());
        // Gives the answer time to travel back after the server logs the request; idling then runs
        // any main-thread work it queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // A down then an up at the same point, 10 ms apart, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void bannerShowsTheServedAd() throws Exception {
        AdView banner = startShown();
        float density = banner.getResources().getDisplayMetrics().density;
        // 320 x 48 dip in pixels, e.g. 640 x 96 at density 2.
        assertEquals((int) (320 * density), banner.getWidth());
        assertEquals((int) (48 * density), banner.getHeight());
        ImageView image = find(banner, ImageView.class);
        // Checks the decoded bitmap's own width, not the view's.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The first image request carries the app's package name and test=false when no meta-data
        // asks for test mode.
        Map<String, String> request = received("image").get(0);
        assertEquals("ir.lormefen.bsir", request.get("packageName"));
        assertEquals("false", request.get("test"));

        // taken off the screen and put back, the banner loads an ad again
        ViewGroup frame = (ViewGroup) banner.getParent();
        ViewGroup content = (ViewGroup) frame.getParent();
        content.removeView(frame);
        content.addView(frame);
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void errorAnswerLeavesBannerHidden() throws Exception {
        // With no image the server answers dispatch=image with status 450 and an empty body.
        server.image = null;
        AdView banner = startMain();
        awaitAnswer("image");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void tapReportsClickAndOpensTarget() throws Exception {
        server.target = "https://shop.example/item";
        tap(startShown());
        idleUntil(() -> !received("click").isEmpty());
        Map<String, String> click = received("click").get(0);
        // The click must echo the ad id and the viewId header the server issued; lastViewId holds
        // the last one issued.
        assertEquals(AdServer.ADS_ID, click.get("id"));
        assertEquals(String.valueOf(server.lastViewId.get()), click.get("viewId"));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/item", intent.getDataString());
        // Closed so the second startShown builds a fresh main whose started activity is read on
        // its own.
        controller.pause().stop().destroy();

        server.target = null;
        server.uuid = "a1b2";
        server.type = "app";
        tap(startShown());
        assertEquals("parshub://app?uuid=a1b2", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsOffAndOn() throws Exception {
        AdView banner = startShown();
        ParsHubB4APlugin.setDisabled("true");
        shadowOf(Looper.getMainLooper()).idle();
        // Switching off, once the looper has idled, hides the banner and removes all its children.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        ParsHubB4APlugin.setDisabled("false");
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // a banner attached while ads are off asks for nothing (other screens' banners have settled first)
        awaitAnswer("image");
        ParsHubB4APlugin.setDisabled("true");
        // Counted after ads go off; a banner built now must not raise it.
        int requests = received("image").size();
        controller.pause().stop().destroy();
        AdView offBanner = startMain();
        // A fixed wait, since nothing visible changes when no request should be made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, offBanner.getVisibility());
        assertEquals(requests, received("image").size());
    }

    @Test
    public void placement() {
        Activity activity = Robolectric.buildActivity(about.class).setup().get();
        // The upper-case "TOP" must give the same gravity as "top".
        ParsHubB4APlugin.createAdView(activity, "top", "left");
        ParsHubB4APlugin.createAdView(activity, "TOP", "right");
        ParsHubB4APlugin.createAdView(activity, "middle", null);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // An unknown vertical place and a null horizontal one both fall back to bottom centre.
        int[] expected = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER };
        for (int i = 0; i < expected.length; i++) {
            // Child 0 is the about layout; the banners follow in the order they were created.
            AdView banner = find(content.getChildAt(i + 1), AdView.class);
            assertEquals(expected[i], ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        }
    }

    @Test
    public void testModeFromMetaData() throws Exception {
        // Any activity serves to reach the package manager shadow that main will read.
        Activity context = Robolectric.setupActivity(Activity.class);
        Bundle metaData = new Bundle();
        metaData.putBoolean("net.melsafen.jhub.ads.test", true);
        // Placed before main starts, so its banner sees net.melsafen.jhub.ads.test=true on its
        // first request.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("ir.lormefen.bsir").applicationInfo.metaData = metaData;
        startShown();
        assertEquals("true", received("image").get(0).get("test"));
    }
}
