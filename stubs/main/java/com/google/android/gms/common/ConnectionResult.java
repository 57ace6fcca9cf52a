/*
 * Stand-in for Google Play services (the Play services app is not on this host).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
