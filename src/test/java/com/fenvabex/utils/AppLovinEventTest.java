/*
 * Checks that AppLovinEvent.TrackEvent splits a serialised parameter string, pairs by one
 * separator and key from value by another, into the map the AppLovin event service records, and
 * that null parameters reach the service as null.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLovinEventTest {
    private static final String PAIR = AppLovinEvent.SERIALIZED_KEY_VALUE_PAIR_SEPARATOR;
    private static final String KV = AppLovinEvent.SERIALIZED_KEY_VALUE_SEPARATOR;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<AppLovinEventService.TrackedEvent> tracked() {
        return AppLovinSdk.getInstance(activity).getEventService().getTrackedEvents();
    }

    @Test
    public void eventsReachTheEventServiceWithTheirParameters() {
        // Built from the separator constants, so the test holds whatever text they have; it yields
        // level 5 and score 100.
        AppLovinEvent.TrackEvent(activity, "level_up", "level" + KV + "5" + PAIR + "score" + KV + "100");
        AppLovinEvent.TrackEvent(activity, "app_open", null);

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("level", "5");
        expected.put("score", "100");
        assertEquals("level_up", tracked().get(0).type);
        assertEquals(expected, tracked().get(0).parameters);
        assertEquals("app_open", tracked().get(1).type);
        assertNull(tracked().get(1).parameters);
    }

    @Test
    public void emptyPairsAndPairsWithoutAValueAreDroppedAndTheLastKeyWins() {
        // Trace: the leading, doubled and trailing pair separators give empty pairs, note has no
        // value, item sword is replaced by the later item, and shield with extra keeps only
        // shield, leaving one entry.
        AppLovinEvent.TrackEvent(activity, "purchase",
                PAIR + "item" + KV + "sword" + PAIR + PAIR + "note" + PAIR + "item" + KV + "shield" + KV + "extra" + PAIR);

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("item", "shield");
        assertEquals(expected, tracked().get(0).parameters);
    }
}
