/*
 * Replacement for the longevitysoft plist parser (not served by any registry): holds what the
 * parser read.
 */
package com.longevitysoft.android.xml.plist;

public class PListXMLHandler {
    private PList plist;

    void setPlist(PList plist) {
        this.plist = plist;
    }

    public PList getPlist() {
        return plist;
    }
}
