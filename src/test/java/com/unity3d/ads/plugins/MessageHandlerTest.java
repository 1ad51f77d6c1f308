/*
 * Shows the MessageHandler queue. Reliable messages sent before bindUnity are held, then delivered
 * on Unity's main thread in sending order, ahead of later ones. An immediate message sent before
 * binding returns null and is never delivered.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 11: MessageHandler holds reliable messages until Unity binds, then replays them in order. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    @Test
    public void reliableMessagesWaitForBindingThenGoInOrder() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, false, new UnityRecorder(), new UnityRecorder()));
        UnityRecorder unity = new UnityRecorder();
        List<String> answers = Collections.synchronizedList(new ArrayList<>());

        MessageHandler.sendToUnityReliable("um://cmd/a", answers::add);
        // A null callback is allowed: the message is still delivered, and only its answer goes
        // nowhere.
        MessageHandler.sendToUnityReliable("um://cmd/b", null);
        // With nothing bound yet, the immediate send returns null and the message is dropped
        // rather than queued.
        assertNull(MessageHandler.sendToUnityImmediately("um://cmd/lost"));
        assertTrue(unity.calls().isEmpty());

        UnityRecorder.onUnityMain(() -> MessageHandler.bindUnity(unity));
        MessageHandler.sendToUnityReliable("um://cmd/c", answers::add);
        String[] immediate = new String[1];
        UnityRecorder.onUnityMain(() -> immediate[0] = MessageHandler.sendToUnityImmediately("um://cmd/now"));

        assertEquals(Arrays.asList(
                "SendMessage2Unity(um://cmd/a)@UnityMain",
                "SendMessage2Unity(um://cmd/b)@UnityMain",
                "SendMessage2Unity(um://cmd/c)@UnityMain",
                "SendMessage2Unity(um://cmd/now)@UnityMain"), unity.calls());
        // The answers are the recorder's "answer to" replies, and they appear only for messages
        // that had a callback.
        assertEquals(Arrays.asList("answer to um://cmd/a", "answer to um://cmd/c"), answers);
        assertEquals("answer to um://cmd/now", immediate[0]);
    }
}
