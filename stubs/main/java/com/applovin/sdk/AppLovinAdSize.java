/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): ad view sizes.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize MREC = new AppLovinAdSize();
}
