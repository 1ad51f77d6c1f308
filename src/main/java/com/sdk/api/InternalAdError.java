/*
 * Defines the SDK's errors as shared constant instances, each pairing a 2xx code with a default
 * message. Instances never change. A caller that needs its own text derives a copy with
 * withMessage or withException, which keeps the code and replaces only the message.
 */
package com.sdk.api;

/**
 * An SDK error: a code and a message. withMessage and withException give copies.
 */
public class InternalAdError {
    public static final InternalAdError NETWORK_URL_ERROR = new InternalAdError(201, "bad url");
    public static final InternalAdError NETWORK_OTHER_ERROR = new InternalAdError(202, "network error");
    public static final InternalAdError NETWORK_MAX_SIZE_ERROR = new InternalAdError(203, "file too large");
    public static final InternalAdError NETWORK_DISK_SPACE_ERROR = new InternalAdError(204, "no disk space");
    public static final InternalAdError LUR_INIT_ERROR = new InternalAdError(205, "disk cache unavailable");
    public static final InternalAdError LRU_PUT_ERROR = new InternalAdError(206, "disk cache write failed");
    public static final InternalAdError NO_MEDIA_URL_ERROR = new InternalAdError(207, "no media url");
    public static final InternalAdError MEDIA_DURATION_ERROR = new InternalAdError(208, "bad media duration");
    public static final InternalAdError XML_NO_AD_DATA_ERROR = new InternalAdError(209, "no ad in the xml");
    public static final InternalAdError WRAPPER_LIMIT_ERROR = new InternalAdError(210, "too many wrappers");
    public static final InternalAdError EXCEPTION_ERROR = new InternalAdError(211, "exception");
    /**
     * 299 is the catch-all, while the specific errors run from 201 to 211.
     */
    public static final InternalAdError UNKNOWN_ERROR = new InternalAdError(299, "unknown error");

    private final int mErrorCode;
    private final String mErrorMessage;

    /**
     * The constructor is private, so every error carries one of the codes above. A copy can only
     * reuse an existing code.
     */
    private InternalAdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public InternalAdError withMessage(String message) {
        return new InternalAdError(mErrorCode, message);
    }

    public InternalAdError withException(Exception e) {
        // String.valueOf gives "null" for a null exception and otherwise uses the exception's
        // toString, which is usually the class name followed by its message.
        return new InternalAdError(mErrorCode, String.valueOf(e));
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
