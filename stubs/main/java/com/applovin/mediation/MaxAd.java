/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): a loaded ad.
 */
package com.applovin.mediation;

public class MaxAd {
}
