/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): keeps the user's ad consent in
 * the application's preferences.
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static final String CONSENT_KEY = "has_user_consent";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.d("AppLovinPrivacySettings", "Has user consent : " + hasUserConsent);
        preferences(context).edit().putBoolean(CONSENT_KEY, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean(CONSENT_KEY, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.applovin.sdk.privacy", Context.MODE_PRIVATE);
    }
}
