package com.unity3d.ads.plugins.bridge;

import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.debugger.bridge.Callback;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;

/**
 * Sends the debugger's commands to Unity through PluginManager, from any thread.
 */
public class DebuggerMessageProtocolImpl implements IDebuggerMessageProtocol {
    @Override
    public void SendMessage(String message, Callback<String> callback) {
        PluginManager.sendMessageToUnitySafely(message, callback);
    }
}
