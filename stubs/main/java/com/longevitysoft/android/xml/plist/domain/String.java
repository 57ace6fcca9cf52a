/*
 * Replacement for the longevitysoft plist parser (not served by any registry): a plist string.
 */
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
    private java.lang.String value;

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
