/*
 * Stand-in for the game's native engine (the host program, not rebuilt here): receives what
 * WJUtils' JNI natives send to it. Each call is printed as one line and kept in order.
 */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wj.utils.WJUtils;

@Implements(WJUtils.class)
public class ShadowWJUtils {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void call_cpp_back(int type, String param, int what) {
        receive("call_cpp_back(" + type + ", \"" + param + "\", " + what + ")");
    }

    @Implementation
    protected static void iapSuccess(String item) {
        receive("iapSuccess(\"" + item + "\")");
    }

    private static void receive(String line) {
        System.out.println("engine <- " + line);
        received.add(line);
    }
}
