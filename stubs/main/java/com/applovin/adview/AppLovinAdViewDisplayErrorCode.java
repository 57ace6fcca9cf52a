/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here).
 */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
