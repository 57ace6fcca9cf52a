/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): an ad the ad service hands out.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
