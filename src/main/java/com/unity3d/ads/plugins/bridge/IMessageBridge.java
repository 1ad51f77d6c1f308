package com.unity3d.ads.plugins.bridge;

/**
 * The game's C# side: takes a command such as "um://cmd/app_paused" and returns its answer.
 */
public interface IMessageBridge {
    String SendMessage2Unity(String message);
}
