package com.sdk.imp.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.sdk.api.R;
import com.sdk.utils.Commons;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;

public class MarketAppWebActivity extends Activity {
    private static final String GOOGLE_PLAY_MAIN_ACTIVITY_NAME = "com.google.android.finsky.activities.MainActivity";
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    public static final String APP_WEB_URL = "app_web_url";
    public static String APP_WEB_TITLE = "app_web_title";

    WebViewEx mWebView = null;
    TextView mTvTitle = null;
    ProgressBar mProgressBar = null;
    private String mUrl = "";
    private String mPostData = "";
    boolean mbFailed = false;
    private String title = null;
    private TextView mUrlTv;
    /**
     * Starts true and is cleared only when the launching intent's extras throw in onCreate;
     * onNewIntent then ignores later intents.
     */
    private boolean mInited = true;
    WebChromeClient.CustomViewCallback mWebCallBack = null;
    /**
     * When true, network images stay blocked until onPageFinished unblocks them; it starts false
     * and nothing shown sets it.
     */
    boolean mbDelayLoadImage = false;
    /**
     * Set by onReceivedError and cleared at the next onPageStarted; onBackPressed uses it to leave
     * the activity instead of going back to a page that failed.
     */
    boolean mbWebviewReceivedError = false;

    FrameLayout mRootParent;
    View mVideoView;
    View mContentView;
    Context mContext;
    private ImageView mLoadingCircle;
    private RotateAnimation mRotateAnimation;
    /**
     * Per-page progress state shared by upProgress and boostProgress, and reset for each
     * navigation in shouldOverrideUrlLoading.
     */
    ProgressWebViewLoading mProgressStatus = new ProgressWebViewLoading();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web);
        // 无法读取 Intent 数据时直接关闭
        try {
            getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            // Clearing mInited makes onNewIntent return early if the system later delivers another
            // intent to this finishing instance.
            mInited = false;
            finish();
            return;
        }
        // Runs before any view or WebView setup, so a failed database open ends the activity with
        // mWebView still null; onDestroy and onBackPressed handle that null.
        if (isWebViewProbablyCorrupt(this)) {
            finish();
            return;
        }
        mContext = this;
        // getData must run before initView, because showTitle and onLoad at the end of initView
        // read mUrl and title.
        getData();
        initView();
    }

    private void getData() {
        // The URL and title may be null; onLoad skips loading on an empty URL and showTitle leaves
        // the text views untouched on null.
        final String url = getIntent().getStringExtra(APP_WEB_URL);
        title = getIntent().getStringExtra(APP_WEB_TITLE);
        mUrl = url;
    }

    private void initView() {
        mRootParent = findViewById(R.id.root_parent);
        mContentView = findViewById(R.id.root_scan);
        mProgressBar = findViewById(R.id.progressbar_Horizontal);
        mTvTitle = findViewById(R.id.webview_title);
        mUrlTv = findViewById(R.id.webview_url);
        mWebView = findViewById(R.id.webview);
        mLoadingCircle = findViewById(R.id.loading_cicle);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setUseWideViewPort(true); //将图片调整到适合WebView的大小
        mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebView.getSettings().setDomStorageEnabled(true);
        if (mbDelayLoadImage) {
            mWebView.getSettings().setBlockNetworkImage(true);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                MarketAppWebActivity.this.upProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Fullscreen video swaps the page container out of the root layout for the supplied
            // view; a second request while one is already shown is refused at once through its own
            // callback.
            public void onShowCustomView(View paramView, CustomViewCallback webCallBack) {
                if (mVideoView != null) {
                    webCallBack.onCustomViewHidden();
                    return;
                }
                mRootParent.removeView(mContentView);
                mRootParent.addView(paramView);
                mVideoView = paramView;
                mWebCallBack = webCallBack;
            }

            @Override
            public void onHideCustomView() {
                if (mVideoView == null) {
                    return;
                }
                // Reverses onShowCustomView and then tells the WebView through the saved callback
                // that the custom view has gone.
                mRootParent.removeView(mVideoView);
                mVideoView = null;
                mRootParent.addView(mContentView);
                mWebCallBack.onCustomViewHidden();
            }

        });
        WebViewClient mClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mbDelayLoadImage) {
                    mWebView.getSettings().setBlockNetworkImage(false);
                }

                showDataMode();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                toLoadingMode();
                // The error flag is cleared here so a failure on an earlier page does not make the
                // back key close the activity after a successful navigation.
                mbWebviewReceivedError = false;

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mbFailed = true;
                toNoNetMode();
                mbWebviewReceivedError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any certificate error rather than
                // continuing to the page.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clearing the progress state lets the next page's progress start from 0;
                // otherwise upProgress would drop every value at or below the last page's 100.
                mProgressStatus.reset();
                // This runs for every URL. For intent: links it may launch another app and finish
                // this activity; an intent: link that the scheme checks leave is not loaded.
                overrideUrlLoadingByIntent(url);
                if (!TextUtils.isEmpty(url) && isSpecialScheme(url)) {
                    return shouldOverride(url);
                }

                // intent: URLs are always reported as handled so the WebView never tries to load
                // them as pages; everything else falls back to the default WebViewClient
                // behaviour.
                return (url != null && url.startsWith("intent:")) || super.shouldOverrideUrlLoading(view, url);
            }
        };
        mWebView.setWebViewClient(mClient);
        findViewById(R.id.browser_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        showTitle();
        mWebView.resumeTimersAndClearSsl();
        // Loads the intent URL only after the clients are attached, so the first page already gets
        // the progress, error and link handling above.
        onLoad();
    }


    public static boolean isGooglePlayInstalled(Context context) {
        return isInstalled(context, GOOGLE_PLAY_PACKAGE_NAME);
    }

    /**
     * Returns true only when PackageManager finds the package; a lookup that throws, such as for a
     * package that is not installed, yields false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    public static final boolean isWebViewProbablyCorrupt(Context context) {
        // An existing cache database file under the app's data directory counts as healthy without
        // opening it.
        String path = "/data/data/" + context.getPackageName() + "/databases/webviewCache.db";
        if (new File(path).exists()) {
            return false;
        }
        SQLiteDatabase database = null;
        boolean corrupt = true;
        try {
            // Opening or creating the database proves the app's database storage works; on success
            // it is closed and left in place, and any Exception keeps the result true.
            database = context.openOrCreateDatabase("webviewCache.db", 0, null);
            if (database != null) {
                database.close();
                corrupt = false;
            } else if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (database != null) {
                database.close();
            }
        } catch (Throwable th) {
            if (database != null) {
                database.close();
            }
            // Throwables that are not Exceptions still close the database and are then rethrown to
            // the caller.
            throw th;
        }
        return corrupt;
    }


    // 按比例放大较低的进度，结果不超过最大值，且不小于上次显示的进度
    private int boostProgress(int progress, int maxProgress) {
        // Negative progress or a non-positive maximum gives -1, which upProgress treats as "show
        // nothing". With max 100: lowerCap 40, fastZone 33, halfMax 50; 20 becomes 24, 33 becomes
        // 39, 34 to 50 pass unchanged, 60 becomes 66, and 91 or more would exceed 100, so the
        // value is clamped to 100.
        if (maxProgress <= 0 || progress < 0) {
            return -1;
        }
        int result = progress;
        if (progress < maxProgress) {
            double max = maxProgress;
            int lowerCap = (int) (0.4 * max);
            int fastZone = (int) (lowerCap / 1.2f);
            int halfMax = (int) (max * 0.5);
            if (progress <= fastZone) {
                result = (int) (((float) (progress)) * 1.2f);
                if (result > lowerCap) {
                    result = lowerCap;
                }
            } else if (fastZone >= progress || progress > halfMax) {
                result = (int) (((float) (progress)) * 1.1f);
            }
        }
        // maxProgress is reused as the candidate result here: it takes the boosted value unless
        // that exceeds the maximum, which keeps the maximum itself.
        if (result <= maxProgress) {
            maxProgress = result;
        }
        // The shown value never moves backwards within one page. mOldShownProgress goes back to 0
        // only through reset().
        if (mProgressStatus.mOldShownProgress > maxProgress) {
            return mProgressStatus.mOldShownProgress;
        }
        mProgressStatus.mOldShownProgress = maxProgress;
        return maxProgress;
    }

    private void overrideUrlLoadingByIntent(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("intent:")) {
            try {
                // The parsed intent gets the BROWSABLE category and loses its explicit component
                // and selector, so it can only resolve to an activity that declares itself
                // browsable through normal intent matching.
                Intent parseUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                parseUri.setComponent(null);
                parseUri.setSelector(null);
                // If some activity accepts the intent, it is started and this screen closes;
                // otherwise the link's browser_fallback_url extra is tried, but only a "market:"
                // fallback is acted on.
                if (getPackageManager().resolveActivity(parseUri, 0) != null) {
                    safedk_MarketAppWebActivity_startActivity_dd4ae15396810dfad4c6d06ab97e8e71(this, parseUri);
                    finish();
                    return;
                }
                String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                if (stringExtra != null && stringExtra.startsWith("market:")) {
                    Commons.openGooglePlayByUrl(stringExtra, this, null);
                    finish();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Logs the wrapped call, returns false for a null intent without calling Commons, and
     * otherwise returns Commons.startActivity's result.
     */
    public static boolean safedk_Commons_startActivity_f69b32fe5334f4ed21c5d11ffbbaf855(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/sdk/utils/Commons;->startActivity(Landroid/content/Context;Landroid/content/Intent;)Z");
        if (intent == null) {
            return false;
        }
        return Commons.startActivity(context, intent);
    }

    /**
     * Logs the wrapped call and starts the intent on the given context; a null intent is ignored.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Logs the wrapped call and returns false for a null intent; ActivityNotFoundException or
     * SecurityException from startActivityIfNeeded reaches the caller, which shouldOverride
     * catches.
     */
    public static boolean safedk_MarketAppWebActivity_startActivityIfNeeded_9ca24062bdea2fc911617d8412bdec01(MarketAppWebActivity activity,
                                                                                                            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/sdk/imp/webview/MarketAppWebActivity;->startActivityIfNeeded(Landroid/content/Intent;I)Z");
        if (intent == null) {
            return false;
        }
        return activity.startActivityIfNeeded(intent, requestCode);
    }

    /**
     * Logs the wrapped call and starts the intent on the activity; a null intent is ignored.
     */
    public static void safedk_MarketAppWebActivity_startActivity_dd4ae15396810dfad4c6d06ab97e8e71(MarketAppWebActivity activity,
                                                                                                Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/sdk/imp/webview/MarketAppWebActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static void showPlayStore(Context context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // NEW_TASK is set because callers pass the application context; the explicit class targets
        // the Play Store's main activity with the market URL as data.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(GOOGLE_PLAY_PACKAGE_NAME, GOOGLE_PLAY_MAIN_ACTIVITY_NAME);
        intent.setData(Uri.parse(url));
        safedk_Commons_startActivity_f69b32fe5334f4ed21c5d11ffbbaf855(context, intent);
    }

    private void showTitle() {
        if (null != mTvTitle && null != title) {
            mTvTitle.setText(title);
        }
        if (null != mUrlTv && null != mUrl) {
            mUrlTv.setText(mUrl);
        }
    }

    public static void startActivity(final Context context, final String  url, final String title) {
        Intent intent = new Intent(context, MarketAppWebActivity.class);
        intent.putExtra(APP_WEB_URL, url);
        intent.putExtra(APP_WEB_TITLE, title);
        // Android needs NEW_TASK when an activity is started from a context that is not an
        // Activity, such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
    }

    private void startAnim() {
        // One full turn about the view's centre every 800 ms, repeated without end at constant
        // speed; each call creates a fresh animation.
        mRotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(800);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mLoadingCircle.startAnimation(mRotateAnimation);
        mLoadingCircle.setVisibility(View.VISIBLE);
    }

    private void stopAnim() {
        // Nothing to stop if startAnim never ran or the circle is already hidden, so repeated
        // calls from upProgress and onPageFinished are harmless.
        if (mRotateAnimation == null) {
            return;
        }
        if (mLoadingCircle.getVisibility() != View.VISIBLE) {
            return;
        }
        mLoadingCircle.clearAnimation();
        mLoadingCircle.setVisibility(View.GONE);
    }



    public void hideKeyboard() {
        View currentFocus;
        InputMethodManager inputMethodManager = (InputMethodManager)MarketAppWebActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is tied to the focused view's window token, so nothing is hidden when no
        // view has focus.
        if (inputMethodManager != null && (currentFocus = MarketAppWebActivity.this.getCurrentFocus()) != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    boolean isSpecialScheme(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("weixin://") || url.startsWith("market://"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView == null) {
            super.onBackPressed();
            return;
        }

        // Goes back through the WebView's history while it has one, unless the current page
        // reported a load error, in which case the back key closes the activity.
        if (mWebView.canGoBack()) {
            if (mbWebviewReceivedError) {
                super.onBackPressed();
            } else {
                mWebView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            final ViewGroup parent = (ViewGroup)mWebView.getParent();
            // 销毁前先从父布局移除，避免 Attempted to destroy the WebView while still attached! 错误
            if (parent != null) {
                parent.removeView(mWebView);
            }
            // Child views are removed and the WebView destroyed; nulling the field makes
            // onBackPressed fall back to the default behaviour if it runs later.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    void onLoad() {
        // Nothing is loaded for a missing or empty URL, so the page stays blank.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        mbFailed = false;
        // mPostData is empty in the code shown, so loadUrl runs; a non-empty value would be posted
        // as bytes in the platform's default charset.
        if (!TextUtils.isEmpty(mPostData)) {
            mWebView.postUrl(this.mUrl, mPostData.getBytes());
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!mInited) {
            return;
        }
        // Reads the extras of the intent currently held, before it is replaced; if that throws,
        // the new intent is ignored.
        try {
            getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            return;
        }
        // The new intent must be stored before getData, which reads its URL and title through
        // getIntent().
        setIntent(intent);
        getData();
        onLoad();
        showTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Class<?> webViewClass = Class.forName("android.webkit.WebView");
            Method onPauseMethod = webViewClass.getMethod("onPause");
            // Pauses the WebView through reflection; any exception, including a
            // NullPointerException when mWebView is null, is swallowed.
            onPauseMethod.invoke(mWebView);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Class<?> webViewClass = Class.forName("android.webkit.WebView");
            Method onResumeMethod = webViewClass.getMethod("onResume");
            // Resumes the WebView the same way; failures are ignored.
            onResumeMethod.invoke(mWebView);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the link is handled here and must not be loaded by the WebView, false to
     * let the WebView load it; a URL that cannot be parsed returns false.
     */
    public boolean shouldOverride(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setComponent(null);
        intent.setSelector(null);
        if (intent.getDataString() != null && intent.getDataString().startsWith("mms://")) {
            return false;
        } else if (intent.getDataString() != null && intent.getDataString().startsWith("rtsp://")) {
            return true;
        } else if ("android.intent.action.VIEW".equals(intent.getAction()) && (url.startsWith("file://") || url.startsWith("ftp://"))) {
            return false;
        } else if ("android.intent.action.VIEW".equals(intent.getAction()) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        } else if (url.startsWith("market://")) {
            if (isGooglePlayInstalled(getApplicationContext())) {
                showPlayStore(getApplicationContext(), url);
            }
            return true;
        } else {
            try {
                if (safedk_MarketAppWebActivity_startActivityIfNeeded_9ca24062bdea2fc911617d8412bdec01(this, intent, -1)) {
                    return true;
                }
            } catch (ActivityNotFoundException | SecurityException e) {
                return false;
            }
            return false;
        }
    }

    protected void showDataMode() {
        stopAnim();
    }

    protected void toLoadingMode() {
        startAnim();
    }

    protected void toNoNetMode() {
        if (this.isFinishing()) {
            return;
        }

    }


    void upProgress(int progress) {
        // Progress that does not increase is ignored, so after complete() sets the true progress
        // to 100, later events for the same page are dropped until reset().
        if (mProgressStatus.mOldTrueProgress >= progress) {
            return;
        }
        mProgressStatus.mOldTrueProgress = progress;
        // The shaped value can run ahead of the real progress, for example a real 91 is shown as
        // 100.
        int shownProgress = boostProgress(progress, mProgressStatus.mProgressMax);
        if (shownProgress >= 0) {
            // Past 50 shown the page is made visible and the loading circle stopped, before the
            // page finishes loading.
            if (shownProgress > 50) {
                mWebView.setVisibility(View.VISIBLE);
                stopAnim();
            }
            mProgressBar.setProgress(shownProgress);
            // Reaching the maximum marks the page complete and hides the bar; below it the bar is
            // shown only while the page is not complete.
            if (shownProgress >= mProgressStatus.mProgressMax) {
                mProgressStatus.complete();
                mProgressBar.setVisibility(View.GONE);
            } else if (!mProgressStatus.mCurURLComplete) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Progress state for the current page: the largest real progress seen, the largest value
     * shown, and whether the page reached the maximum.
     */
    private static class ProgressWebViewLoading {
        final int mProgressMax;
        boolean mCurURLComplete;
        int mOldTrueProgress;
        int mOldShownProgress;

        ProgressWebViewLoading() {
            // The maximum is fixed at 100, matching the 0 to 100 range that WebChromeClient
            // reports.
            this.mProgressMax = 100;
            this.mCurURLComplete = false;
            this.mOldTrueProgress = 0;
            this.mOldShownProgress = 0;
        }

        /**
         * Setting both values to 100 makes upProgress drop every further event for this page.
         */
        public void complete() {
            this.mCurURLComplete = true;
            this.mOldTrueProgress = 100;
            this.mOldShownProgress = 100;
        }

        /**
         * Returns to the starting state so the next page's progress is accepted from 0 again.
         */
        public void reset() {
            this.mCurURLComplete = false;
            this.mOldTrueProgress = 0;
            this.mOldShownProgress = 0;
        }
    }
}
