package com.web;

import com.unity3d.player.UnityPlayer;

/**
 * The game's side of the web plugin: actions that the user takes in the plugin's screens reach the
 * game's GameObject "WebAdapterView" as Unity messages named after the action.
 */
public final class WebAdapterView {
    private static final String GAME_OBJECT = "WebAdapterView";

    private WebAdapterView() {
    }

    /** The user opted out (ConfirmDialogActivity's "OPT OUT"). */
    public static void PerformActionReject() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "PerformActionReject", "");
    }
}
