/*
 * Result callback carrying either a success string or an error code and message.
 */
package com.game.util.firebase.referrer;

public interface Callback {
    void onSuccess(String result);
    void onError(int code, String message);
}
