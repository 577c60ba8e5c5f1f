// A plain stand-in for the ad service: it never shows an ad.
package com.cytaro.silver;

import android.app.Activity;
import android.view.ViewGroup;

public class ManisManager {

    private static ManisManager instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls still get the
     * same object.
     */
    public static synchronized ManisManager instance() {
        if (instance == null) {
            instance = new ManisManager();
        }
        return instance;
    }

    public boolean shouldShowAd() {
        return false;
    }

    /**
     * Shows no splash ad and goes on at once.
     */
    public void loadSplashAd(Activity activity, ViewGroup container, OnAdListener listener) {
        // Calls back synchronously, so the caller's continuation runs inside this call and
        // listener must be non-null; activity and container go unused.
        listener.onNext();
    }

    public void loadInteractionExpressAd(Activity activity) {
    }

    public interface OnAdListener {
        void onNext();
    }
}
