package com.dorrinex.purchasing;

/**
 * A failed store call: the game's error code (see {@link BillingUtility}) and a message.
 */
public class StatusException extends Exception {
    public final int errorCode;

    public StatusException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
