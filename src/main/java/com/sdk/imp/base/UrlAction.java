/*
 * Lists the ways a url opened by a creative can be handled. Each constant pairs a test
 * (shouldTryHandlingUrl) with an action (performAction) and says whether it needs a user's touch.
 * UrlHandler tries the constants in declaration order because it iterates an EnumSet, so order
 * sets priority. FOLLOW_DEEP_LINK accepts any url with a scheme and so catches what earlier
 * constants pass over. Actions report failure by throwing, and view and start turn an empty url,
 * or an intent nothing opens, into exceptions.
 */
package com.sdk.imp.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sdk.imp.market.MarketUtils;
import com.sdk.utils.Commons;

/**
 * What a url that a creative navigates to does, tried in this order.
 */
public enum UrlAction {
    /**
     * The SDK's scheme: mobsdk://finishLoad, failLoad or close.
     */
    HANDLE_US_SCHEME(false) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            return "mobsdk".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
            UrlHandler.SchemeListener listener = handler.getSchemeListener();
            String host = uri.getHost();
            // Each exception here makes UrlHandler log it and try the next matching action.
            if (listener == null || host == null) {
                throw new IllegalArgumentException("unhandled " + uri);
            } else if (host.equals("finishLoad")) {
                listener.onFinishLoad();
            } else if (host.equals("failLoad")) {
                listener.onFailLoad();
            } else if (host.equals("close")) {
                listener.onClose();
            } else {
                throw new IllegalArgumentException("unknown " + uri);
            }
        }
    },
    /**
     * about: urls, such as about:blank, are accepted and do nothing, so they count as handled
     * without a user's touch.
     */
    IGNORE_ABOUT_SCHEME(false) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            return "about".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
        }
    },
    /**
     * mobdeeplink://open?pkg=..&pkg_url=..&link=..: the banner opens it with the ad's package.
     */
    US_DEEP_LINK(true) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            return "mobdeeplink".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
        }
    },
    OPEN_APP_MARKET(true) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            return Commons.isGooglePlayUrl(uri.toString());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
            Commons.openGooglePlayByUrl(uri.toString(), context, null);
        }
    },
    /**
     * mobnativebrowser://navigate?url=..: the page in the device's browser.
     */
    OPEN_NATIVE_BROWSER(true) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            return "mobnativebrowser".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
            view(context, uri.getQueryParameter("url"));
        }
    },
    OPEN_IN_APP_BROWSER(true) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            // Checked after OPEN_APP_MARKET, so an http url that isGooglePlayUrl accepts goes to
            // the market instead.
            return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
            MarketUtils.openWebPage(context, uri.toString(), null);
        }
    },
    /**
     * intent://..#Intent;..;S.browser_fallback_url=..;end: the app, else the fallback page.
     */
    FOLLOW_DEEP_LINK_WITH_FALLBACK(true) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            return "intent".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) throws Exception {
            // URI_INTENT_SCHEME parsing reads the S. entries as string extras, which is why
            // browser_fallback_url is read with getStringExtra.
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            // When no activity resolves, the fallback page opens; if no fallback is given, view
            // throws and the action fails.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                start(context, intent);
            } else {
                view(context, intent.getStringExtra("browser_fallback_url"));
            }
        }
    },
    FOLLOW_DEEP_LINK(true) {
        @Override
        boolean shouldTryHandlingUrl(Uri uri) {
            // Any non-empty scheme passes, such as market: or tel:, so this catches whatever
            // earlier constants did not take.
            return !TextUtils.isEmpty(uri.getScheme());
        }

        @Override
        void performAction(Context context, Uri uri, UrlHandler handler) {
            view(context, uri.toString());
        }
    };

    /**
     * False only for HANDLE_US_SCHEME and IGNORE_ABOUT_SCHEME; UrlHandler stops its search at any
     * other matching action when the url came without a user's touch.
     */
    private final boolean mRequiresUserInteraction;

    UrlAction(boolean requiresUserInteraction) {
        mRequiresUserInteraction = requiresUserInteraction;
    }

    boolean requiresUserInteraction() {
        return mRequiresUserInteraction;
    }

    abstract boolean shouldTryHandlingUrl(Uri uri);

    abstract void performAction(Context context, Uri uri, UrlHandler handler) throws Exception;

    /**
     * An empty or null url becomes an exception instead of a view intent with no data.
     */
    private static void view(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("no url");
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        // A false result becomes an exception, so a url that nothing opens counts as a failure for
        // UrlHandler.
        if (!Commons.startActivityChecked(context, intent)) {
            throw new IllegalStateException("nothing opens " + intent);
        }
    }
}
