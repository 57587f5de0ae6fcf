/*
 * Local stand-in for FirebaseAnalytics of the firebase-analytics library, which no registry
 * serves for this build. Written from this app's calls only: the app takes the instance once and
 * logs no events, so this stand-in records and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
