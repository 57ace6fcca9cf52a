/*
 * Stand-in for OpenUDID (not served by any registry): one random open device id, made once and
 * kept.
 */
package org.OpenUDID;

import java.math.BigInteger;
import java.security.SecureRandom;

public class OpenUDID_manager {
    private static String openUDID = null;

    public static synchronized String getOpenUDID() {
        if (openUDID == null) {
            openUDID = new BigInteger(64, new SecureRandom()).toString(16);
        }
        return openUDID;
    }
}
