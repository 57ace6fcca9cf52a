/*
 * Sends analytics events to AppLovin's event service, decoding optional parameters packed into one
 * string: pairs are split on char 28, and each key from its value on char 29. A single shared
 * instance is made on first use; each event still gets its SDK from the activity passed with it.
 */
package com.fenvabex.utils;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import wj.utils.WJLog;

public class AppLovinEvent {
    public static final String SERIALIZED_KEY_VALUE_PAIR_SEPARATOR = String.valueOf((char) 28);
    public static final String SERIALIZED_KEY_VALUE_SEPARATOR = String.valueOf((char) 29);
    private static AppLovinEvent instance;
    private static Activity parentActivity;

    private AppLovinEvent(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("No activity specified");
        }
        parentActivity = activity;
    }

    /**
     * Only the first call's activity is checked and stored; a null activity throws
     * IllegalArgumentException only on that first call.
     */
    public static AppLovinEvent getInstance(Activity activity) {
        if (instance == null) {
            instance = new AppLovinEvent(activity);
        }
        return instance;
    }

    public static void TrackEvent(Activity activity, String eventType, String customParameters) {
        AppLovinEvent.getInstance(activity).trackEvent(activity, eventType, customParameters);
    }

    private static AppLovinSdk getAppropriateSdkInstance(Activity activity) {
        return AppLovinSdk.getInstance(activity);
    }

    public void trackEvent(Activity activity, String eventType, String customParameters){
        WJLog.LOGD("Tracking event of type " + eventType + "; parameters: " + customParameters);

        // A null parameter string sends the event without a map; an empty string sends an empty
        // map.
        if ( customParameters == null )
        {
            getAppropriateSdkInstance(activity).getEventService().trackEvent(eventType);
        }
        else
        {
            Map<String, String> parameters = deserializeParameters(customParameters);

            getAppropriateSdkInstance(activity).getEventService().trackEvent(eventType, parameters);
        }
    }

    /**
     * Both separators are control characters with no regex meaning, so split treats them
     * literally.
     */
    private static Map<String, String> deserializeParameters(final String serializedString)
    {
        final Map<String, String> params = new HashMap<String, String>();

        for ( final String pair : serializedString.split( SERIALIZED_KEY_VALUE_PAIR_SEPARATOR ) )
        {
            // Empty entries, as between two adjacent pair separators, are skipped.
            if ( pair.length() > 0 )
            {
                final String[] pieces = pair.split( SERIALIZED_KEY_VALUE_SEPARATOR );

                // Entries with no value are dropped, since split removes the trailing empty piece
                // of "key" plus separator; pieces after the second are ignored.
                if ( pieces.length > 1 )
                {
                    final String key = pieces[0];
                    final String value = pieces[1];

                    // A repeated key keeps its last value, so "a=1" then "a=2" yields a mapped to
                    // 2.
                    params.put( key, value );
                }
            }
        }

        return params;
    }
}
