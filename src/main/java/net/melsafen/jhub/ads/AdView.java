/*
 * A banner view that fetches one ad image from a server, shows it, reports taps and opens the ad's
 * destination. Attaching to a window fixes the size and calls loadAd, which registers the view
 * with ParsHubAds and runs downloadImage on a new thread; the decoded bitmap reaches showBitmap on
 * the UI thread. downloadImage also stores response headers in the target, viewId, adId, uuid and
 * type fields that reportClick and openTarget read later. Detaching sets disposed and unregisters
 * the view, and ParsHubAds can hide or reload it through setDisabled.
 */
package net.melsafen.jhub.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdView extends RelativeLayout {

    // logged along with every failed request
    private static final int errorCode = 2000;

    /**
     * Decoded on the download thread in loadAd and read on the UI thread by showBitmap; stays null
     * until a download decodes.
     */
    Bitmap bitmap;

    private ImageView imageView;

    /**
     * Filled from the headers of a successful image response; target takes priority in openTarget,
     * and adId and viewId go into click reports.
     */
    private String target, adId, uuid, type, viewId;

    // set once the view is detached; stops a running image download
    private boolean disposed = false;

    private boolean loading = false;

    /**
     * Sent as the test parameter of every request; set from the view's XML attribute or the app's
     * meta-data in init.
     */
    private boolean testMode = false;

    public AdView(Context context) {
        super(context);
        init(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * On finger release it reports the click on a new thread, keeping network work off the UI
     * thread, then opens the target; returning true consumes every touch event.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        reportClick();
                    }
                }).start();
                openTarget();
            }
            return true;
        }

    };

    private void init(Context context, AttributeSet attrs) {
        // The view stays hidden until showBitmap has an image, so a failed load takes up no space.
        setVisibility(View.GONE);

        // An XML attribute named test with no namespace enables test mode when its value is true,
        // ignoring case; a missing attribute parses as false.
        if (attrs != null)
            testMode = Boolean.parseBoolean(attrs.getAttributeValue(null, "test"));
        // Otherwise the app's meta-data decides; any exception here, such as when the app has no
        // meta-data bundle, is swallowed and leaves test mode off.
        try {
            if (!testMode)
                testMode = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getBoolean("net.melsafen.jhub.ads.test");
        } catch (Exception e) {
        }

        if (testMode)
            Log.i("ParsHubAds", "Test mode is enabled!");
    }

    /**
     * Runs again on reattachment or re-enabling; it hides the view first so a stale ad is not
     * shown while the new one downloads.
     */
    final void loadAd() {
        try {
            setVisibility(View.GONE);
            // Registration happens even while ads are disabled, so a later enable through
            // ParsHubAds can still reach this view.
            ParsHubAds.register(this);
            if (!ParsHubAds.isDisabled())
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Blocks on the network; a null result means failure or disposal and
                        // leaves the view hidden.
                        byte[] imageBytes = downloadImage();
                        if (imageBytes != null) {
                            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            if (bitmap == null) {
                                Log.e("ParsHubAds", "Bitmap received cannot be decoded!");
                                return;
                            }
                            // View changes must happen on the UI thread, so the bitmap is shown
                            // through post rather than from this thread.
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    showBitmap();
                                }
                            });
                        }
                    }
                }).start();
        } catch (Throwable t) {
            Log.e("ParsHubAds", "failed displaying ad", t);
        }
    }

    final void showBitmap() {
        // Rechecks the disabled flag because it may have changed while the image was downloading.
        if (!ParsHubAds.isDisabled() && bitmap != null) {
            // Clears any earlier ad image so repeated loads do not stack image views.
            removeAllViews();
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(imageView, params);
            this.setOnTouchListener(touchListener);
            imageView.setImageBitmap(bitmap);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses a destination: the target header as a browsable link first, else a link built from
     * type and uuid; with neither, it only logs.
     */
    final void openTarget() {
        try {
            if (target != null && target.trim().length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(target));
                getContext().startActivity(intent);
            } else if (uuid != null && uuid.trim().length() > 0 && type != null && type.trim().length() > 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Tries the custom-scheme link first; if starting it throws, for example when
                    // no installed app handles that scheme, the catch opens the equivalent web
                    // address instead.
                    intent.setData(Uri.parse("parshub://" + type + "?uuid=" + uuid));
                    getContext().startActivity(intent);
                } catch (Throwable t) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.parshub.com/push/" + type + "/" + uuid));
                    getContext().startActivity(intent);
                }
            } else
                Log.i("ParsHubAds", "No target or uuid to launch!");
        } catch (Throwable t) {
            Log.e("ParsHubAds", "failed launching ad target", t);
        }
    }

    // the ad server's address; the system property net.melsafen.jhub.ads.server points it elsewhere
    private static String server() {
        return System.getProperty("net.melsafen.jhub.ads.server", "http://mobi.parshub.com/iads.do");
    }

    /**
     * Joins entries as key=value pairs, the first prefixed by ? and the rest by &; for {a=1, b=2}
     * it returns ?a=1&b=2 in the map's iteration order, and an empty string for a null or empty
     * map.
     */
    protected String buildQuery(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        if (parameters != null) {
            boolean first = true;
            Iterator<String> iterator = parameters.keySet().iterator();
            while (iterator.hasNext()) {
                if (first) {
                    first = false;
                    query.append("?");
                } else
                    query.append("&");
                String key = iterator.next();
                query.append(key).append("=").append(parameters.get(key));
            }
        }
        return query.toString();
    }

    /**
     * Runs on a background thread started by the touch listener; sends the stored ad and view ids
     * and only logs the outcome.
     */
    public void reportClick() {
        HttpURLConnection connection = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dispatch", "click");
            parameters.put("id", adId);
            parameters.put("viewId", viewId);
            parameters.put("packageName", getContext().getPackageName());
            parameters.put("test", String.valueOf(testMode));

            // The same parameters travel both in the URL query and in the POST body.
            connection = (HttpURLConnection) new URL(server() + buildQuery(parameters))
                    .openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            // Chunk length 0 requests the default chunk size, so the body is streamed without a
            // known length.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            try {
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                // Dropping the ? turns the query string into a form body such as
                // dispatch=click&test=false.
                out.write(buildQuery(parameters).replaceAll("\\?", ""));
                out.flush();
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d("ParsHubAds", "Successful Ad click!");
                } else {
                    Log.e("ParsHubAds", "Error Code " + responseCode);
                    // Known server codes get a specific message; any other non-200 code is logged
                    // with its number.
                    switch (responseCode) {
                        case 461:
                            Log.e("ParsHubAds", "Ad click dispatch failed: Invalid ad id!");
                            break;
                        case 460:
                            Log.e("ParsHubAds", "Ad click dispatch failed: App not registered!");
                            break;
                        case 462:
                            Log.e("ParsHubAds", "Ad click dispatch failed: Invalid click!");
                            break;
                        case 450:
                            Log.e("ParsHubAds", "Ad click dispatch failed: No ad to display!");
                            break;
                        default:
                            Log.e("ParsHubAds", "Ad click dispatch failed: Response code: " + responseCode);
                            break;
                    }
                }
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable t) {
            // Any thrown error, including a failed connection, is logged with the fixed errorCode
            // and no retry is made.
            Log.e("ParsHubAds", "Error Code " + errorCode);
            Log.e("ParsHubAds", "Ad click dispatch failed", t);
        }
    }

    /**
     * Called by ParsHubAds, possibly off the UI thread, so the change is posted to the view's
     * thread: disabling hides the view and drops its image, enabling starts a fresh loadAd.
     */
    public void setDisabled(boolean disabled) {
        try {
            post(new Runnable() {

                @Override
                public void run() {
                    if (disabled) {
                        setVisibility(View.GONE);
                        removeAllViews();
                    } else
                        loadAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ParsHubAds", "Failed toggling ad mode", e);
        }
    }

    /**
     * Runs on the thread started by loadAd and posts the image request. On HTTP 200 it stores the
     * ad's headers in the fields, then reads the body in 10 KB chunks. Returns the bytes, or null
     * on a non-200 code, on disposal or interruption mid-download, or on any exception.
     */
    public byte[] downloadImage() {
        HttpURLConnection connection = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dispatch", "image");
            parameters.put("packageName", getContext().getPackageName());
            parameters.put("test", String.valueOf(testMode));

            // Unlike reportClick, the parameters travel only in the POST body.
            connection = (HttpURLConnection) new URL(server()).openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            try {
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(buildQuery(parameters).replaceAll("\\?", ""));
                out.flush();
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Headers are stored before the body is read, so they are set even if the
                    // download is then abandoned.
                    target = connection.getHeaderField("target");
                    viewId = connection.getHeaderField("viewId");
                    adId = connection.getHeaderField("adsId");
                    uuid = connection.getHeaderField("uuid");
                    type = connection.getHeaderField("type");

                    ByteArrayOutputStream imageOutput = new ByteArrayOutputStream();

                    InputStream in = connection.getInputStream();
                    try {
                        byte[] buffer = new byte[10240];
                        int cLen;
                        // disposed is checked before each read, so detaching stops the loop at the
                        // next chunk boundary.
                        while (!disposed && (cLen = in.read(buffer)) != -1) {
                            Thread.yield();
                            // An interrupted thread is treated like a detached view: disposed is
                            // set and the partial image is discarded.
                            if (Thread.currentThread().isInterrupted()) {
                                disposed = true;
                                break;
                            }
                            imageOutput.write(buffer, 0, cLen);
                        }
                        // A stopped download returns nothing here and falls through to the final
                        // return null.
                        if (!disposed) {
                            imageOutput.flush();
                            imageOutput.close();
                            return imageOutput.toByteArray();
                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                        }
                        loading = false;
                    }
                } else {
                    Log.e("ParsHubAds", "Error Code " + responseCode);
                    switch (responseCode) {
                        case 461:
                            Log.e("ParsHubAds", "Ad click dispatch failed: Invalid ad id!");
                            break;
                        case 460:
                            Log.e("ParsHubAds", "Ad click dispatch failed: App not registered!");
                            break;
                        case 462:
                            Log.e("ParsHubAds", "Ad click dispatch failed: Invalid click!");
                            break;
                        case 450:
                            Log.e("ParsHubAds", "Ad click dispatch failed: No ad to display!");
                            break;
                        default:
                            Log.e("ParsHubAds", "Download failed: response code: " + responseCode);
                            break;
                    }
                }
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable t) {
            // Connection and read failures end here, and the method returns null.
            Log.e("ParsHubAds", "Error Code " + errorCode);
            Log.e("ParsHubAds", "Internet connection failed", t);

        }

        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Forces a fixed 320 by 48 density-independent size whatever the layout requested; at
        // density 2.0 that is 640 by 96 pixels.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        layoutParams.width = (int) (dm.density * 320);
        layoutParams.height = (int) (dm.density * 48);
        setMeasuredDimension(layoutParams.width, layoutParams.height);
        setLayoutParams(layoutParams);

        // Cleared so that a view detached and attached again can download; onDetachedFromWindow
        // sets it to stop the previous download.
        disposed = false;
        loadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Setting disposed before unregistering ends any running download loop, and unregistering
        // keeps ParsHubAds from toggling a view that is gone.
        disposed = true;
        ParsHubAds.unregister(this);
        super.onDetachedFromWindow();
    }
}
