/*
 * Replacement for the longevitysoft plist parser (not served by any registry): the parsing is
 * handed on to dd-plist. A stream that is not a well-formed XML plist raises IllegalStateException.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Any value that is neither an array nor a dictionary becomes a String of its toString() value
 * here, whereas the longevitysoft parser gives integers, reals, booleans, dates and data their own
 * types.
 */
public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream is) throws IOException {
        NSObject root;
        try {
            root = XMLPropertyListParser.parse(is);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Not a well-formed plist: " + e.getMessage(), e);
        }
        handler.setPlist(new PList(toPListObject(root)));
    }

    private static PListObject toPListObject(NSObject object) {
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                array.add(toPListObject(item));
            }
            return array;
        }
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                dict.put(entry.getKey(), toPListObject(entry.getValue()));
            }
            return dict;
        }
        com.longevitysoft.android.xml.plist.domain.String string = new com.longevitysoft.android.xml.plist.domain.String();
        string.setValue(object.toString());
        return string;
    }
}
