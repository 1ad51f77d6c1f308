/*
 * Delivers string messages to Unity through an IMessageBridge, by a direct path and a reliable
 * path. Before bindUnity runs, reliable messages wait in a queue; binding stores the bridge and
 * schedules a flush on the Unity main thread. After that, reliable sends are posted to that thread
 * and run in arrival order behind anything still queued. Every actual send passes through
 * sendMessageToUnityImpl, which requires the Unity main thread and a bound bridge.
 */
package com.unity3d.ads.plugins;

import android.net.Uri;
import android.util.Log;

import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.ads.plugins.debugger.bridge.Callback;
import com.unity3d.ads.plugins.dispatch.UnityMainHandler;
import com.unity3d.ads.plugins.utils.L;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageHandler {

    private static final class MessageEntity {
        final String message;
        final Callback<String> callback;
        MessageEntity(String message, Callback<String> callback){
            this.message = message;
            this.callback = callback;
        }
    }

    /**
     * Set once by bindUnity and never cleared; it decides whether reliable sends are queued or
     * posted.
     */
    private static volatile boolean isUnityBound = false;
    private static final Queue<MessageEntity> _queue = new ConcurrentLinkedQueue<>();
    private static volatile IMessageBridge _messageBridge;

    private MessageHandler() {}

    /**
     * Only the first call takes effect; later calls, even with a different bridge, return without
     * replacing it.
     */
    public static synchronized void bindUnity(IMessageBridge messageBridge) {
        if (isUnityBound) {
            return;
        }

        isUnityBound = true;
        _messageBridge = messageBridge;
        UnityMainHandler.runOnUnityMainThread(MessageHandler::flushQueue);
    }

    // 确保执行flushQueue()的时候，这个方法执行完毕，不会还有新的message进队列
    private static synchronized void flushQueue() {
        // Drains until empty, invoking each callback with the bridge's result right after its own
        // send.
        while (true) {
            MessageEntity entity = _queue.poll();
            if (entity == null) {
                return;
            }

            String result = sendMessageToUnityImpl(entity.message);
            if (entity.callback != null) {
                entity.callback.onResult(result);
            }
        }
    }

    private static synchronized String sendMessageToUnityImpl(String message) {
        if (!UnityMainHandler.isUnityMainThread()) {
            throw new IllegalStateException("sendMessageToUnityImpl must be called in unity main thread.");
        }
        if (!isUnityBound) {
            throw new IllegalStateException("sendMessageToUnityImpl must be called when unity bound.");
        }

        L.d(String.format("CommandBridge => Android To Unity, Command = [%s], 执行消息", Uri.decode(message)));
        return _messageBridge.SendMessage2Unity(message);
    }

    /**
     * 立即发送消息到Unity中执行, 未绑定Unity时返回null
     */
    public static synchronized String sendToUnityImmediately(String message) {
        // Does not switch threads, so a caller off the Unity main thread gets the
        // IllegalStateException from sendMessageToUnityImpl.
        return isUnityBound ? sendMessageToUnityImpl(message) : null;
    }

    public static synchronized void sendToUnityReliable(String message, Callback<String> callback) {
        if (!isUnityBound) {
            _queue.add(new MessageEntity(message, callback));
            Log.d(PluginManager.TAG, String.format("CommandBridge => Android To Unity, Command = [%s], 消息进入队列", Uri.decode(message)));
            return;
        }

        UnityMainHandler.runOnUnityMainThread(() -> {
            // Checked on the main thread: if the bind flush or an earlier message is still queued,
            // this one joins the tail so order is kept.
            if (_queue.isEmpty()) {
                // 没有等待执行的message,立即执行Unity调用
                String result = sendMessageToUnityImpl(message);
                if (callback != null) {
                    callback.onResult(result);
                }
                return;
            }

            // 还有等待执行的message，则把自己放到队列中执行
            _queue.add(new MessageEntity(message, callback));
            flushQueue();
        });
    }
}
