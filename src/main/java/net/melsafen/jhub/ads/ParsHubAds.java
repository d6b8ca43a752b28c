/*
 * Keeps a static set of live ad views and one global disabled flag; setDisabled changes the flag
 * and forwards it to every registered view only when the value actually changes, so repeated calls
 * do nothing.
 */
package net.melsafen.jhub.ads;

import java.util.HashSet;
import java.util.Set;

public final class ParsHubAds {

    private static Set<AdView> views = new HashSet<AdView>();

    private static boolean disabled = false;

    public static void register(AdView adView) {
        if (adView != null) {
            // Locking the set keeps attach and detach from changing it while setDisabled iterates
            // over it.
            synchronized (views) {
                views.add(adView);
            }
        }
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static void unregister(AdView adView) {
        if (adView != null) {
            synchronized (views) {
                views.remove(adView);
            }
        }
    }

    public static void setDisabled(boolean disabled) {
        try {
            if (ParsHubAds.disabled != disabled) {
                ParsHubAds.disabled = disabled;
                synchronized (views) {
                    for (AdView adView : views) {
                        adView.setDisabled(ParsHubAds.disabled);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
