/*
 * The start, under Robolectric (the host here): builds the start activity, runs the main looper past
 * the start's delays, then sends the engine's messages given in -Dmessages, in order, running the
 * looper after each. "N=param" posts message N; "?N=param" asks and prints the answer; messages are
 * separated by ";". What the engine receives is printed by the engine stand-in (ShadowWJUtils).
 *
 *   mvn -B test -Dtest=Start -Dmessages="12=,-2,-2,0,0,0,0,0;?36;31;?52"
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.utils.max.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Duration PAST_DELAYS = Duration.ofSeconds(15);

    @Test
    public void start() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        runLooper();
        for (String message : System.getProperty("messages", "").split(";")) {
            if (message.isEmpty()) {
                continue;
            }
            boolean ask = message.startsWith("?");
            String[] parts = message.substring(ask ? 1 : 0).split("=", 2);
            int what = Integer.parseInt(parts[0].trim());
            String param = parts.length > 1 ? parts[1] : "";
            if (ask) {
                System.out.println("engine asked " + what + " \"" + param + "\" -> \"" + WJUtils.sendMessageRetString(what, param) + "\"");
            } else {
                System.out.println("engine sent " + what + " \"" + param + "\"");
                WJUtils.sendMessage(what, param);
            }
            runLooper();
        }
    }

    private static void runLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(PAST_DELAYS);
        // Lets background work (the advertising id fetch) finish.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
