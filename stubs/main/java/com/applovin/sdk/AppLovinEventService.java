/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): keeps and logs each tracked
 * event.
 */
package com.applovin.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events are only logged and kept in memory here, where the real SDK sends them to its servers.
 */
public class AppLovinEventService {
    public static class TrackedEvent {
        public final String type;
        public final Map<String, String> parameters;

        TrackedEvent(String type, Map<String, String> parameters) {
            this.type = type;
            this.parameters = parameters;
        }
    }

    private final List<TrackedEvent> trackedEvents = new ArrayList<TrackedEvent>();

    public void trackEvent(String eventType) {
        trackEvent(eventType, null);
    }

    public void trackEvent(String eventType, Map<String, String> parameters) {
        Log.d("AppLovinEventService", "Track event : " + eventType + ", parameters : " + parameters);
        trackedEvents.add(new TrackedEvent(eventType, parameters));
    }

    public List<TrackedEvent> getTrackedEvents() {
        return trackedEvents;
    }
}
