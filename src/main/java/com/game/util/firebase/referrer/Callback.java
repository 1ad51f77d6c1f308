package com.game.util.firebase.referrer;

/**
 * Delivers a result string, or an error code with a message.
 */
public interface Callback {
    void onSuccess(String string);
    void onError(int i, String string);
}
