/*
 * Opens ConfirmDialogActivity and presses each of its two buttons by the standard dialog ids.
 * Opting out sends one message to Unity, shows a toast and finishes the activity; cancel only
 * finishes it. Messages to Unity are read back from log lines under the tag "Unity".
 */
package com.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogActivityTest {

    /**
     * Collects the message text of every log line under the Unity tag, in order.
     */
    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void optOutTellsTheGameAndCloses() {
        ConfirmDialogActivity dialog = Robolectric.buildActivity(ConfirmDialogActivity.class).setup().get();
        // Back is pressed first to show it does not finish the dialog.
        dialog.onBackPressed();
        assertFalse("back is ignored", dialog.isFinishing());

        // button2 is the dialog's negative button; here it carries OPT OUT and is the one that
        // reaches the game.
        Button optOut = dialog.findViewById(android.R.id.button2);
        assertEquals("OPT OUT", optOut.getText().toString());
        optOut.performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("Opt-out saved. It may take time to fully update.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("WebAdapterView.PerformActionReject()"), unityMessages());
    }

    @Test
    public void cancelOnlyCloses() {
        ConfirmDialogActivity dialog = Robolectric.buildActivity(ConfirmDialogActivity.class).setup().get();
        // button1 is the positive button; here it carries CANCEL and sends nothing to Unity.
        Button cancel = dialog.findViewById(android.R.id.button1);
        assertEquals("CANCEL", cancel.getText().toString());
        cancel.performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(unityMessages().isEmpty());
    }
}
