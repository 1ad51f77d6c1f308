package com.game.util.firebase.referrer;

/**
 * What Manager.getReferrer answers: the install referrer, or why it could not be had.
 */
public interface CallBack {
    void onSuccess(String referrer);
    void onError(String message);
}
