/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): remote variables. It holds no
 * value unless a test puts one there.
 */
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinVariableService {
    private final Map<String, String> values = new HashMap<String, String>();

    public String getString(String key) {
        return values.get(key);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
