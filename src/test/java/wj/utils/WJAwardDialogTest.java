/*
 * Checks the award dialog shown over the game's main activity. The dialog first shows the title
 * and a placeholder page, loads the URL after a delay, and on back closes and reports its tag to
 * the close callback. A newly shown dialog closes the previous one, each close is reported once
 * with that dialog's own tag, and a close with no dialog open reports nothing.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvabex.utils.LBMaxUtils;
import com.fenvabex.utils.max.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wj.utils.base.R;

@RunWith(RobolectricTestRunner.class)
public class WJAwardDialogTest {
    /**
     * Receives each tag passed to the close callback, in order.
     */
    private final List<Integer> closed = new ArrayList<Integer>();

    private Activity startGame() {
        // Clears the static iabUtils field before the main activity is built, so each start begins
        // without it.
        LBMaxUtils.iabUtils = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void awardDialogShowsTheTitleThenThePageAndCloses() {
        Activity activity = startGame();
        WJAwardDialog.show(activity, "https://award.example/page", "Daily Award", 7, closed::add);
        shadowOf(Looper.getMainLooper()).idle();

        WJAwardDialog dialog = (WJAwardDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(320, dialog.getWindow().getAttributes().width);
        assertEquals("Daily Award", ((TextView) dialog.findViewById(R.id.textAwardTitle)).getText().toString());
        WebView web = dialog.findViewById(R.id.webViewAward);
        // Before the delay passes, the web view holds only the placeholder page.
        assertEquals("<html><body>Loading...</body></html>", shadowOf(web).getLastLoadData().data);

        // After a second on the looper clock, the real URL is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://award.example/page", shadowOf(web).getLastLoadedUrl());

        dialog.findViewById(R.id.btnAwardBack).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(7), closed);
    }

    @Test
    public void aNewAwardDialogClosesThePreviousOneWithItsOwnTag() {
        Activity activity = startGame();
        WJAwardDialog.show(activity, "https://award.example/1", "First", 1, closed::add);
        WJAwardDialog.show(activity, "https://award.example/2", "Second", 2, closed::add);
        // Showing the second dialog closes the first, which reports tag 1 at once.
        assertEquals(Arrays.asList(1), closed);

        WJAwardDialog.close();
        assertEquals(Arrays.asList(1, 2), closed);
        // A second close finds no dialog open, so nothing more is reported.
        WJAwardDialog.close();
        assertEquals(Arrays.asList(1, 2), closed);
    }
}
