/*
 * Replacement for the longevitysoft plist parser (not served by any registry): a plist value.
 */
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
