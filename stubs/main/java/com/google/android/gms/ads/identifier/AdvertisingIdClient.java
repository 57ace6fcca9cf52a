/*
 * Stand-in for Google Play services (the Play services app is not on this host): the device's
 * advertising id, made once at random and kept.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceAdvertisingId = null;

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * This never throws and works on the main thread, where Play services throws
     * IllegalStateException.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (deviceAdvertisingId == null) {
            deviceAdvertisingId = UUID.randomUUID().toString();
        }
        return new Info(deviceAdvertisingId);
    }
}
