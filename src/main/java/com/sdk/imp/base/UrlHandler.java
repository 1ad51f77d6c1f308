/*
 * Sends a url from a creative to the supported UrlActions in turn until one that claims it
 * succeeds. It then tells ResultActions which action handled the url, or which action was tried
 * last. A Builder collects the supported actions, result callbacks and scheme listener, and
 * HANDLE_US_SCHEME reads that listener back through getSchemeListener.
 */
package com.sdk.imp.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sdk.utils.Logger;

import java.util.EnumSet;

/**
 * Handles a url that a creative navigates to with the first supported UrlAction that takes it.
 * Actions other than the SDK's own scheme act only on a user's click.
 */
public class UrlHandler {
    public interface ResultActions {
        void urlHandlingSucceeded(String url, UrlAction urlAction);

        void urlHandlingFailed(String url, UrlAction lastFailedUrlAction);
    }

    /**
     * The creative's own calls: mobsdk://finishLoad, mobsdk://failLoad, mobsdk://close.
     */
    public interface SchemeListener {
        void onClose();

        void onFailLoad();

        void onFinishLoad();
    }

    private final EnumSet<UrlAction> mSupportedUrlActions;
    private final ResultActions mResultActions;
    private final SchemeListener mSchemeListener;

    private UrlHandler(Builder builder) {
        mSupportedUrlActions = builder.mSupportedUrlActions;
        mResultActions = builder.mResultActions;
        mSchemeListener = builder.mSchemeListener;
    }

    SchemeListener getSchemeListener() {
        return mSchemeListener;
    }

    public void handleUrl(Context context, String url, boolean fromUserInteraction) {
        UrlAction lastAction = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // EnumSet iterates in declaration order, so UrlAction's order is the priority. An
            // action that throws is logged and the loop moves on to the next matching one.
            for (UrlAction action : mSupportedUrlActions) {
                if (!action.shouldTryHandlingUrl(uri)) {
                    continue;
                }
                lastAction = action;
                // For example, an https url loaded by script with no touch stops here, and the
                // failure callback receives OPEN_IN_APP_BROWSER.
                if (action.requiresUserInteraction() && !fromUserInteraction) {
                    break;
                }
                try {
                    action.performAction(context, uri, this);
                    if (mResultActions != null) {
                        mResultActions.urlHandlingSucceeded(url, action);
                    }
                    return;
                } catch (Exception e) {
                    Logger.d("UrlHandler", action + " failed for " + url + ": " + e);
                }
            }
        }
        // Reached on an empty url, on no match (lastAction is null), after a blocked action, or
        // when every matching action threw.
        if (mResultActions != null) {
            mResultActions.urlHandlingFailed(url, lastAction);
        }
    }

    public static class Builder {
        /**
         * Defaults to an empty set, so a handler built without actions fails every url.
         */
        private EnumSet<UrlAction> mSupportedUrlActions = EnumSet.noneOf(UrlAction.class);
        private ResultActions mResultActions;
        private SchemeListener mSchemeListener;

        public Builder withSupportedUrlActions(EnumSet<UrlAction> actions) {
            mSupportedUrlActions = actions;
            return this;
        }

        public Builder withResultActions(ResultActions resultActions) {
            mResultActions = resultActions;
            return this;
        }

        public Builder withUsSchemeListener(SchemeListener schemeListener) {
            mSchemeListener = schemeListener;
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(this);
        }
    }
}
