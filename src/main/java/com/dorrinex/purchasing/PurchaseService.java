/*
 * Connects Google Play Billing to a caller through callback interfaces, wrapping the asynchronous
 * billing queries in RxJava Singles and sending every callback through runOnUnityOrMainThread.
 * connect must come first: it records the caller's thread, looper and public key, and starts the
 * connection. onBillingSetupFinished then loads subscription purchases, makes up the unconfirmed
 * ones and reports success; failures and disconnects schedule a reconnect with a doubling delay.
 * Two maps hold shared state: product details by product ID, which purchaseProduct and
 * toTransaction need, and purchases by token, which the subscription checks read. New purchases
 * arrive in onPurchasesUpdated, and acknowledgePurchase marks orders confirmed in PurchaseData so
 * the make-up passes skip them.
 */
package com.dorrinex.purchasing;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.single.SingleResumeNext;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 商店服务类
 */
public class PurchaseService implements IStoreBridge, BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * 重连等待时间
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Cap for the doubling reconnect delay: 15 * 60 * 1000 = 900000 ms. Starting at 1000 ms, the
     * waits are 1000, 2000, … 512000, and from the eleventh retry on they stay at 900000, because
     * 1024000 exceeds the cap.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;

    /**
     * 主上下文环境
     */
    private final Activity mContext;
    /**
     * 商店类Client
     */
    private final BillingClient billingClient;
    /**
     * 回调
     */
    private final IGlobalPurchaseCallback mCallback;
    /**
     * 重连等待时间(毫秒)
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Handler on the Android main looper. Reconnect attempts are scheduled on it, and callbacks
     * are posted to it when no Unity handler exists and the current thread is not the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Google公钥
     */
    private String publicKey;
    /**
     * 连接回调
     */
    private IConnectionCallback connectionCallback;
    /**
     * Unity主线程Id
     */
    private long unityMainThreadId;
    /**
     * Handler on the looper of the thread that called connect. It stays null if that thread had no
     * looper or connect has not run, and then runOnUnityOrMainThread falls through to the
     * main-thread branches.
     */
    private Handler unityHandler;

    /**
     * Product details keyed by product ID. They are filled by queryProductDetails, the make-up
     * flows and the detail lookup in onPurchasesUpdated. purchaseProduct fails with 1008 and
     * toTransaction returns null for IDs that are not here.
     */
    private final Map<String, ProductDetails> productsDetailsMap = new HashMap<>();
    /**
     * Verified purchases keyed by purchase token, so a purchase reported again replaces its
     * earlier entry. onConnectSuccess (subscriptions) and queryPurchases (both types) fill it;
     * getSubscriptionState and isSubscriptionValid read it.
     */
    private final Map<String, Purchase> purchaseMap = new HashMap<>();
    /**
     * Set true only when the subscription purchase query in onConnectSuccess succeeds. Until then
     * getSubscriptionState does not treat a miss in purchaseMap as "not subscribed" and asks the
     * store again.
     */
    private boolean querySubscriptionSucceed = false;

    static {
        // 注册全局插件处理器，插件锁定后不可再修改
        try {
            Consumer plugin = Functions.emptyConsumer();
            if (RxJavaPlugins.isLockdown()) {
                throw new IllegalStateException("Plugins can't be changed anymore");
            }
            // Installs a no-op consumer as the global RxJava error handler, so errors that RxJava
            // sends to the plugin handler are swallowed, for example an onError that arrives after
            // a Single has already finished or been disposed. Without it they would go to the
            // default path, which hands them to the thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler(plugin);
        } catch (Error ignored) {
        }
    }

    public PurchaseService(Activity context, IGlobalPurchaseCallback purchaseCallback) {
        // Thread IDs are positive, so -1 never matches the current thread. Before connect sets the
        // real ID, callbacks therefore skip the inline Unity-thread branch.
        this.unityMainThreadId = -1;

        // Enabling pending one-time purchases lets the store report purchases that are not yet
        // paid. onPurchasesUpdated reports any state other than PURCHASED as a failure with code
        // -1.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // The listener is this instance, so every purchase update from the store arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        this.mCallback = purchaseCallback;
        this.mContext = context;
    }


    /**
     * 根据商品详情构造交易订单
     *
     * @param purchase 交易实例
     * @param details  商品详情
     * @return 交易订单
     */
    private static ITransaction asTransaction(Purchase purchase, ProductDetails details) {
        // The price and currency in the transaction come from the product details through
        // StoreProduct, not from the purchase itself.
        StoreProduct product = new StoreProduct(details);
        long priceAmountMicros = product.getPriceAmountMicros();
        String isoCurrencyCode = product.getIsoCurrencyCode();
        return new Transaction(details.getProductId(), purchase, isoCurrencyCode, priceAmountMicros);
    }

    /**
     * 查询商品详情
     *
     * @param productId 商品ID
     * @return 详情实例
     */
    private Single<ProductDetails> getInAppDetail(String productId) {
        LogUtils.d("开始查询商品详情:" + productId);
        // The Single is cold: each subscription sends a new product-details query. Errors are
        // StatusExceptions carrying a mapped error code.
        return Single.create((SingleOnSubscribe<ProductDetails>) emitter -> {
            // 构造查询参数
            QueryProductDetailsParams.Product productParams =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            List<QueryProductDetailsParams.Product> productList =
                    Collections.singletonList(productParams);
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // 执行信息查询
            billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
                int responseCode = result.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    String errorMessage = "查询iap商品详情失败,errorCode:" + responseCode + ",errorMsg:" + result.getDebugMessage();
                    LogUtils.e(errorMessage);
                    emitter.onError(new StatusException(BillingUtility.billingCodeToErrorCode(responseCode), errorMessage));
                    return;
                }
                // Only the entry whose ID equals the requested one counts. If the store answers OK
                // but the list lacks "gem_100", the Single fails with code 1006 and the message
                // names that ID.
                for (ProductDetails productDetails : productDetailsList) {
                    if (productId.equals(productDetails.getProductId())) {
                        emitter.onSuccess(productDetails);
                        LogUtils.d("商品[" + productId + "]详情查询成功");
                        return;
                    }
                }
                String errorMessage = "未在InApps类型中找到商品[" + productId + "]的详情.";
                emitter.onError(new StatusException(1006, errorMessage));
                LogUtils.e("查询商品详情失败:" + errorMessage);
            });
        });
    }

    private Single<List<ProductDetails>> getInAppDetails(String[] productIds) {
        LogUtils.d("开始查询InApp商品详情");
        if (productIds == null || productIds.length == 0) {
            LogUtils.w("查询的InApp列表为空");
            // An empty or null ID array yields an empty list without calling the store.
            // queryProductDetails can then zip both kinds even when one array is empty.
            return Single.just(Collections.emptyList());
        }
        return Single.create((SingleOnSubscribe<List<ProductDetails>>) emitter -> {
            // 构造查询参数
            List<QueryProductDetailsParams.Product> productsList = new ArrayList<>();
            for (String id : productIds) {
                productsList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productsList)
                    .build();
            // 执行信息查询
            billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
                // Process the result
                int responseCode = result.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    String errorMessage = "查询iap商品详情失败,errorCode:" + responseCode + ",errorMsg:" + result.getDebugMessage();
                    LogUtils.e(errorMessage);
                    // If the subscriber has already disposed, the error is dropped rather than
                    // emitted.
                    if (emitter.isDisposed()) return;
                    emitter.onError(new StatusException(BillingUtility.billingCodeToErrorCode(responseCode), errorMessage));
                    return;
                }
                // The store's list is emitted as returned. Requested IDs the store does not know
                // are simply absent, with no error, unlike the single-product lookup.
                emitter.onSuccess(productDetailsList);
                LogUtils.d("查询InApp商品详情成功，数量:" + productDetailsList.size());
            });
        });
    }

    /**
     * Wraps queryPurchasesAsync for one product type (INAPP or SUBS). Success passes the store's
     * list unfiltered, so callers must check signatures and states themselves.
     */
    private Single<List<Purchase>> getPurchases(String type) {
        return Single.create((SingleOnSubscribe<List<Purchase>>) emitter -> {
            QueryPurchasesParams queryTransactionParams = QueryPurchasesParams.newBuilder()
                    .setProductType(type)
                    .build();
            billingClient.queryPurchasesAsync(queryTransactionParams, (result, purchases) -> {
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    emitter.onSuccess(purchases);
                } else {
                    if (emitter.isDisposed()) return;
                    emitter.onError(new StatusException(BillingUtility.billingCodeToErrorCode(responseCode), result.getDebugMessage()));
                }
            });
        });
    }

    private Single<ProductDetails> getSubscriptionDetail(String productId) {
        LogUtils.d("开始查询订阅详情:" + productId);
        return Single.create((SingleOnSubscribe<ProductDetails>) emitter -> {
            // 构造查询参数
            QueryProductDetailsParams.Product productParams =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            List<QueryProductDetailsParams.Product> productList =
                    Collections.singletonList(productParams);
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // 执行信息查询
            billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
                // Process the result
                int responseCode = result.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    String errorMessage = "查询iap商品详情失败,errorCode:" + responseCode + ",errorMsg:" + result.getDebugMessage();
                    LogUtils.e(errorMessage);
                    emitter.onError(new StatusException(BillingUtility.billingCodeToErrorCode(responseCode), errorMessage));
                    return;
                }
                for (ProductDetails productDetails : productDetailsList) {
                    if (productId.equals(productDetails.getProductId())) {
                        emitter.onSuccess(productDetails);
                        LogUtils.d("订阅[" + productId + "]详情查询成功");
                        return;
                    }
                }
                String errorMessage = "未在Subs类型中找到商品[" + productId + "]的详情.";
                emitter.onError(new StatusException(1006, errorMessage));
                LogUtils.e("查询订阅详情失败:" + errorMessage);
            });
        });
    }

    private Single<List<ProductDetails>> getSubscriptionDetails(String[] productIds) {
        LogUtils.d("开始查询Subscriptions商品详情");
        if (productIds == null || productIds.length == 0) {
            LogUtils.w("查询的订阅列表为空");
            return Single.just(Collections.emptyList());
        }
        return Single.create((SingleOnSubscribe<List<ProductDetails>>) emitter -> {
            // 构造查询参数
            List<QueryProductDetailsParams.Product> productsList = new ArrayList<>();
            for (String id : productIds) {
                productsList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productsList)
                    .build();
            // 执行信息查询
            billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
                // Process the result
                int responseCode = result.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    String errorMessage = "查询subs商品详情失败,errorCode:" + responseCode + ",errorMsg:" + result.getDebugMessage();
                    LogUtils.e(errorMessage);
                    if (emitter.isDisposed()) return;
                    emitter.onError(new StatusException(BillingUtility.billingCodeToErrorCode(responseCode), errorMessage));
                    return;
                }
                emitter.onSuccess(productDetailsList);
                LogUtils.d("查询Subscriptions商品详情成功,数量:" + productDetailsList.size());
            });
        });
    }

    /**
     * 建立连接后，对补单列表进行补单
     *
     * @param purchases 补单实例
     */
    private void makeUpSubscriptions(HashMap<String, Purchase> purchases) {
        // With nothing to make up, no detail query is sent.
        if (purchases.isEmpty()) return;
        // 构造提交的IDS
        String[] ids = new String[purchases.keySet().size()];
        // The keys are product IDs, so at most one purchase per product is made up, and the array
        // holds each ID once.
        purchases.keySet().toArray(ids);
        // 等待查询完成
        getSubscriptionDetails(ids).subscribe(productDetailsList -> {
            // 首先更新详情到Map中
            for (ProductDetails productDetail : productDetailsList) {
                // Details are cached before any transaction is built, because toTransaction reads
                // productsDetailsMap.
                productsDetailsMap.put(productDetail.getProductId(), productDetail);
            }
            // 开始运行回调
            for (Purchase purchase : purchases.values()) {
                // Returns null when none of the purchase's products has cached details, for
                // example when the store did not return that subscription; such purchases get no
                // callback.
                ITransaction transaction = this.toTransaction(purchase);
                if (transaction != null) {
                    // Each made-up subscription is reported to the global callback as a separate
                    // OnSuccess dispatch.
                    runOnUnityOrMainThread(() -> {
                        mCallback.OnSuccess(transaction);
                    });
                }
            }
        }, (exception) -> {
            // A failed detail query is only logged; the connection callback is not affected.
            LogUtils.w("查询补单商品详情失败:" + exception.getMessage());
        });
    }

    /**
     * Runs after every successful setup, including reconnects. It loads subscription purchases,
     * caches those that pass verification, makes up the ones whose orders PurchaseData does not
     * list as confirmed, and then reports onSucceed.
     */
    private void onConnectSuccess() {
        // 初始化完成后会查询一遍历史订单、补单等处理
        getPurchases(BillingClient.ProductType.SUBS).subscribe(purchases -> {
            HashMap<String, Purchase> makeUpPurchases = new HashMap<>();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // 判断签名是否正确
                    if (BillingUtility.isPurchaseInvalidTransaction(purchase, this.publicKey)) {
                        // Purchases that fail verification are neither cached nor made up.
                        continue;
                    }
                    // 签名正确，进行补单逻辑的判断
                    purchaseMap.put(purchase.getPurchaseToken(), purchase);
                    // 只取订单的第一个商品
                    List<String> products = purchase.getProducts();
                    // The order ID, not the product ID, is what PurchaseData tracks as confirmed
                    // or not.
                    String orderId = purchase.getOrderId();
                    for (String productId : products) {
                        // 判断订单是否已经确认
                        if (PurchaseData.isOrderNotConfirmed(mContext, orderId)) {
                            // 缓存订单
                            makeUpPurchases.put(productId, purchase);
                        }
                        // The break limits the loop to the first product. A purchase with products
                        // [a, b] and an unconfirmed order is made up under key "a" only.
                        break;
                    }
                }
                // Make-up runs asynchronously, so onSucceed below can fire before the make-up
                // callbacks.
                if (!makeUpPurchases.isEmpty()) {
                    this.makeUpSubscriptions(makeUpPurchases);
                }
            }
            // The flag is set once the purchase list is processed, whether or not the asynchronous
            // make-up detail query later succeeds.
            this.querySubscriptionSucceed = true;
            if (connectionCallback != null) {
                runOnUnityOrMainThread(() -> {
                    connectionCallback.onSucceed();
                });
            }
        }, (exception) -> {
            // A failed purchase query still reports onSucceed, because the connection itself is
            // up. querySubscriptionSucceed stays false, so getSubscriptionState will query the
            // store itself.
            if (connectionCallback != null) {
                runOnUnityOrMainThread(() -> {
                    connectionCallback.onSucceed();
                });
            }
        });
    }

    /**
     * Schedules one reconnect after the current delay, then doubles the stored delay up to the
     * cap. The first call waits 1000 ms and stores 2000; the next waits 2000 and stores 4000.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        long total = reconnectMilliseconds;
        // startConnection reuses this instance as listener, so the retry's result comes back
        // through onBillingSetupFinished or onBillingServiceDisconnected, which may schedule the
        // next retry.
        handler.postDelayed(() -> {
            // 等待一段时间，重新进行连接
            billingClient.startConnection(PurchaseService.this);
        }, total);
        // 下一次等待时间最大值不大于“RECONNECT_TIMER_MAX_TIME_MILLISECONDS”
        reconnectMilliseconds = Math.min(total * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Picks where a callback runs. On the thread that called connect it runs inline. Otherwise it
     * is posted to that thread's handler if one exists; failing that it runs inline on the Android
     * main thread or is posted there.
     */
    private void runOnUnityOrMainThread(Runnable runnable) {
        long currentThreadId = Thread.currentThread().getId();
        // Inline means the callback runs before this method returns, while the caller is still
        // inside the surrounding code.
        if (currentThreadId == this.unityMainThreadId) {
            LogUtils.d("当前回调线程在Unity主线程");
            runnable.run();
            return;
        }
        try {
            if (this.unityHandler != null) {
                this.unityHandler.post(runnable);
                LogUtils.d("当前回调线程Id:" + currentThreadId + ",切换回调线程为Unity主线程");
                return;
            }
        } catch (Throwable t) {
            // If posting throws, the error is logged and the runnable runs on no thread.
            LogUtils.wtf("回调切回Unity主线程出错:" + t.getMessage());
            return;
        }
        // Reached only when no Unity handler was created, that is, connect ran on a thread without
        // a looper or has not run yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.d("当前回调线程Id:" + currentThreadId + ",为Android主线程");
            runnable.run();
            return;
        }
        LogUtils.d("当前回调线程Id:" + currentThreadId + ",切换回调线程为Android主线程");
        // From a background thread the callback is posted to the main looper and runs later.
        handler.post(runnable);
    }

    /**
     * 转换为交易实例
     *
     * @param purchase 交易实例
     * @return 交易订单实例
     */
    private ITransaction toTransaction(Purchase purchase) {
        // The first product with cached details wins. For products [a, b] with only b cached, the
        // transaction is built from b's details; with neither cached the result is null.
        for (String productId : purchase.getProducts()) {
            ProductDetails details = productsDetailsMap.get(productId);
            if (details == null) {
                LogUtils.e("恢复商品时忽略了Id[" + productId + "],因为未找到该商品详情.");
                continue;
            }
            return asTransaction(purchase, details);
        }
        return null;
    }

    /**
     * 确认订单
     *
     * @param purchaseToken   购买码
     * @param orderId         订单编号
     * @param acknowledgeCall 回调
     */
    @Override
    public void acknowledgePurchase(String purchaseToken, String orderId, IAcknowledgeCallback acknowledgeCall) {
        // The result callback may arrive on another thread, so both outcomes are dispatched
        // through runOnUnityOrMainThread.
        LogUtils.d("发起订单确认,orderId:" + orderId);
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, result -> {
            int errorCode = result.getResponseCode();
            runOnUnityOrMainThread(() -> {
                if (errorCode == BillingClient.BillingResponseCode.OK) {
                    // 确认成功
                    PurchaseData.setOrderConfirmed(mContext, orderId);
                    acknowledgeCall.onSucceed();
                    LogUtils.d("订单[" + orderId + "]确认成功.");
                } else {
                    // 错误码
                    int errCode = BillingUtility.billingCodeToErrorCode(errorCode);
                    String errorMsg = "确认订单失败,code=" + errorCode + ":" + result.getDebugMessage();
                    acknowledgeCall.onFailed(errCode, errorMsg);
                    LogUtils.e(errorMsg);
                }
            });
        });
    }

    /**
     * 建立连接
     *
     * @param logLevel           日志级别
     * @param key                公钥
     * @param connectionCallback 回调
     */
    @Override
    public void connect(int logLevel, String key, IConnectionCallback connectionCallback) {
        // The log level, key and callback are stored before the connection starts, because
        // onBillingSetupFinished and the verification calls read them.
        LogUtils.setLogLevel(logLevel);
        this.publicKey = key;
        this.connectionCallback = connectionCallback;
        // Callbacks issued later on this same thread run inline instead of being posted.
        this.unityMainThreadId = Thread.currentThread().getId();
        // A thread without a Looper gets no handler: its callbacks run on the Android main thread.
        if (Looper.myLooper() != null) {
            this.unityHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
        }

        LogUtils.d("开始与PlayStore建立连接,Unity线程ID:" + this.unityMainThreadId + ",logLevel:" + logLevel);
        // The outcome arrives in onBillingSetupFinished. connectionCallback then gets onSucceed
        // after the subscription load, or onFailed on each failed attempt.
        billingClient.startConnection(this);
    }

    /**
     * 发起商品消耗
     *
     * @param purchaseToken   订单码
     * @param orderId         订单ID
     * @param acknowledgeCall 回调
     */
    @Override
    public void consumePurchase(String purchaseToken, String orderId, IAcknowledgeCallback acknowledgeCall) {
        // Consuming uses only the purchase token; orderId is used here only in log lines.
        LogUtils.d("发起商品消耗,orderId:" + orderId);
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(params, (result, p) -> {
            int errorCode = result.getResponseCode();
            runOnUnityOrMainThread(() -> {
                if (errorCode == BillingClient.BillingResponseCode.OK) {
                    // 消耗成功
                    acknowledgeCall.onSucceed();
                    LogUtils.d("商品[" + orderId + "]消耗成功.");
                } else {
                    // 错误码
                    int errCode = BillingUtility.billingCodeToErrorCode(errorCode);
                    // Unlike acknowledgePurchase, this message shows the mapped code instead of
                    // the raw response code.
                    String errorMsg = "errorCode:" + errCode + ",消耗订单失败：" + result.getDebugMessage();
                    acknowledgeCall.onFailed(errCode, errorMsg);
                    LogUtils.e(errorMsg);
                }
            });
        });
    }

    /**
     * 获取订阅状态
     *
     * @param iapProductID  商品ID
     * @param stateCallback 回调
     */
    @Override
    public void getSubscriptionState(String iapProductID, IQuerySubscriptionStateCallback stateCallback) {
        // Checks for an acknowledged, verified purchase of the product in three stages. First the
        // cache; then, if the startup subscription query succeeded, a miss means false; otherwise
        // a fresh store query decides. The callback is called exactly once.
        LogUtils.d("发起商品订阅状态查询:" + iapProductID);
        // 先从本地缓存中查找
        for (Purchase purchase : purchaseMap.values()) {
            // Unacknowledged purchases, including pending ones, do not count as subscribed.
            if (!purchase.isAcknowledged()) {
                continue;
            }
            // 跳过无效交易
            if (BillingUtility.isPurchaseInvalidTransaction(purchase, this.publicKey)) {
                continue;
            }
            List<String> products = purchase.getProducts();
            for (String productID : products) {
                if (productID.equals(iapProductID)) {
                    // 已订阅
                    runOnUnityOrMainThread(() -> {
                        stateCallback.OnCompleted(true);
                    });
                    LogUtils.d("商品订阅状态查询成功:" + iapProductID + ",当前订阅状态：已订阅");
                    return;
                }
            }
        }
        // 在Purchases信息中找不到的商品，不一定是未订阅
        // 若没有从远程加载过Purchases信息，则去服务器获取一遍历史记录后再下定论。
        if (this.querySubscriptionSucceed) {
            // 之前已查询过订阅，可以按照结果返回
            runOnUnityOrMainThread(() -> {
                // Reached after a cache miss only when onConnectSuccess loaded subscriptions, so
                // the cache is taken as complete.
                stateCallback.OnCompleted(false);
            });
            LogUtils.d("商品订阅状态查询成功:" + iapProductID + ",当前订阅状态：未订阅");
            return;
        }
        // 由于本地订阅历史中未找到订单，此处需要向服务器请求一遍后再返回结果
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        // Purchases from this query are not stored in purchaseMap and do not set
        // querySubscriptionSucceed. Until a later connection loads subscriptions, each call with a
        // cache miss repeats this query.
        billingClient.queryPurchasesAsync(queryPurchasesParams, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()) {
                        continue;
                    }
                    // 跳过无效交易
                    if (BillingUtility.isPurchaseInvalidTransaction(purchase, this.publicKey)) {
                        continue;
                    }
                    List<String> products = purchase.getProducts();
                    for (String productID : products) {
                        if (productID.equals(iapProductID)) {
                            // 已订阅
                            runOnUnityOrMainThread(() -> {
                                stateCallback.OnCompleted(true);
                            });
                            LogUtils.d("商品订阅状态查询成功:" + iapProductID + ",当前订阅状态：已订阅");
                            return;
                        }
                    }
                }
                runOnUnityOrMainThread(() -> {
                    stateCallback.OnCompleted(false);
                });
                LogUtils.d("商品订阅状态查询成功:" + iapProductID + ",当前订阅状态：未订阅(商品未找到)");
            } else {
                // A failed query also reports false, so the caller cannot tell it from "not
                // subscribed" except through the log.
                runOnUnityOrMainThread(() -> {
                    stateCallback.OnCompleted(false);
                });
                LogUtils.e("商品订阅状态查询失败:" + iapProductID + ",当前订阅状态：未订阅");
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Reflects the billing client's current readiness; it can turn false after a disconnect
        // while a retry is pending.
        return billingClient.isReady();
    }

    /**
     * Answers synchronously from purchaseMap alone, so before a purchase query has filled the
     * cache it returns false. Entries were filtered by signature when inserted; here only
     * acknowledgement is checked.
     */
    @Override
    public boolean isSubscriptionValid(String iapProductID) {
        // 查找已确认的订阅
        for (Purchase purchase : purchaseMap.values()) {
            if (!purchase.isAcknowledged()) {
                continue;
            }
            for (String productID : purchase.getProducts()) {
                if (productID.equals(iapProductID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 进行补单逻辑
     *
     * @param callback 回调
     */
    @Override
    public void makeUpOrder(IMakeUpCallback callback) {
        // Makes up one-time purchases whose orders PurchaseData does not list as confirmed, and
        // reports each one through callback.onMakeUp once its product details are known.
        LogUtils.d("开始进行补单逻辑");
        // Keyed by product ID, so two unconfirmed purchases of the same product leave only the
        // later one in the map.
        final HashMap<String, Purchase> orderMap = new HashMap<>();
        getPurchases(BillingClient.ProductType.INAPP).subscribe(purchases -> {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // 验证签名是否正确
                    if (BillingUtility.isPurchaseInvalidTransaction(purchase, this.publicKey)) {
                        continue;
                    }
                    // 签名正确，进行补单逻辑的判断
                    List<String> products = purchase.getProducts();

                    for (String productId : products) {
                        // Read inside the loop, but the break below ends the loop after the first
                        // product, so this runs at most once per purchase.
                        String orderId = purchase.getOrderId();
                        // 判断订单是否已经确认
                        if (PurchaseData.isOrderNotConfirmed(mContext, orderId)) {
                            // 缓存订单
                            orderMap.put(productId, purchase);
                        }
                        // Only the first product of each purchase is considered, as in
                        // onConnectSuccess.
                        break;
                    }
                }
                // When no purchase needs making up, the callback receives neither onMakeUp nor
                // onFailed.
                if (!orderMap.isEmpty()) {
                    // 构造提交的IDS
                    String[] ids = new String[orderMap.keySet().size()];
                    orderMap.keySet().toArray(ids);
                    // 等待查询完成
                    getInAppDetails(ids).subscribe(productDetailsList -> {
                        LogUtils.d("查询补单商品详情成功");
                        // 首先更新详情到Map中
                        for (ProductDetails productDetail : productDetailsList) {
                            productsDetailsMap.put(productDetail.getProductId(), productDetail);
                        }
                        // 开始运行回调
                        runOnUnityOrMainThread(() -> {
                            // All make-up callbacks run within one dispatch. Purchases whose
                            // products got no details are skipped, so the others are still
                            // reported.
                            for (Purchase purchase : orderMap.values()) {
                                ITransaction transaction = this.toTransaction(purchase);
                                if (transaction != null) {
                                    // 回调补单，支持有的订单缺失，所以不等所有订单补单后才报回调
                                    callback.onMakeUp(transaction);
                                    LogUtils.d("补单商品->:" + transaction.getProductIds());
                                }
                            }
                        });
                    }, (exception) -> {
                        // A failed detail query is only logged, and the callback receives no call.
                        LogUtils.w("查询补单商品详情失败:" + exception.getMessage());
                    });
                }
            }
        }, (exception) -> {
            runOnUnityOrMainThread(() -> {
                // A failed purchase query is reported with code -1 and the exception's message,
                // whatever its StatusException code was.
                callback.onFailed(-1, exception.getMessage());
            });
            LogUtils.w("查询补单交易详情失败:" + exception.getMessage());
        });
    }

    /**
     * 连接断开
     */
    @Override
    public void onBillingServiceDisconnected() {
        // A reconnect is scheduled before the caller hears of the disconnect. The delay continues
        // from the stored value, which the last successful setup reset to 1000 ms.
        LogUtils.e("连接已断开。");
        retryBillingServiceConnectionWithExponentialBackoff();
        if (connectionCallback != null) {
            runOnUnityOrMainThread(() -> {
                connectionCallback.onDisconnected();
            });
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int errorCode = billingResult.getResponseCode();
        if (errorCode == BillingClient.BillingResponseCode.OK) {
            // After a successful setup, the next disconnect starts backing off from 1000 ms again.
            this.reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            // 已建立连接，需要请求提前某些信息
            this.onConnectSuccess();
            LogUtils.d("已建立连接,初始化完成...");
        } else {
            int err = BillingUtility.billingCodeToErrorCode(errorCode);
            String msg = billingResult.getDebugMessage();
            // Every failed setup schedules another attempt, so connectionCallback.onFailed can be
            // called repeatedly, once per failed attempt, until one succeeds.
            retryBillingServiceConnectionWithExponentialBackoff();
            LogUtils.d("建立连接失败,开始重试...");
            if (connectionCallback != null) {
                runOnUnityOrMainThread(() -> {
                    connectionCallback.onFailed(err, msg);
                });
            }
        }
    }

    /**
     * 购买商品列表发生变化时会回调，包括购买商品、消费商品、补单等操作
     *
     * @param result    购买结果
     * @param purchases 购买的商品列表
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Receives the store's purchase updates. Each purchase in a successful update leads to one
        // OnSuccess or OnPurchasedFailed on mCallback, some of them only after an asynchronous
        // detail lookup.
        int errorCode = result.getResponseCode();
        // An OK response with a null or empty list is also reported as a failure, with the code
        // mapped from OK and the store's debug message.
        if (errorCode != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            int errCode = BillingUtility.billingCodeToErrorCode(errorCode);
            String msg = result.getDebugMessage();
            LogUtils.w("收到交易变更信息->购买失败:" + msg);
            runOnUnityOrMainThread(() -> {
                this.mCallback.OnPurchasedFailed(errCode, msg);
            });
        } else {
            for (Purchase purchase : purchases) {
                // 检测购买状态
                int purchaseState = purchase.getPurchaseState();
                List<String> products = purchase.getProducts();
                Runnable runnable;
                // A purchase with no products is reported as failure -1; later purchases in the
                // same update are still handled.
                if (products.isEmpty()) {
                    LogUtils.e("收到交易变更信息->订单商品列表为空");
                    runnable = () -> {
                        this.mCallback.OnPurchasedFailed(-1, "购买失败：订单商品列表为空");
                    };
                } else {
                    if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // 验证签名是否正确
                        if (BillingUtility.isSignatureInvalid(purchase, this.publicKey)) {
                            LogUtils.e("收到交易变更信息->非法签名");
                            runnable = () -> {
                                this.mCallback.OnPurchasedFailed(3002, "购买失败：非法签名。");
                            };
                        } else {
                            // 签名正确，返回成功的回调
                            ITransaction transaction = this.toTransaction(purchase);
                            // The product's details were never cached, for example when the
                            // purchase came without an earlier queryProductDetails, so they are
                            // looked up before the purchase is reported.
                            if (transaction == null) {
                                // 本地没有该商品详情，先确认是哪个商品
                                String productId = products.get(0);
                                LogUtils.w("收到交易变更信息->购买成功:" + productId + ",其详情为空");
                                // 1.1 查询Inapp类商品详情
                                Single<ProductDetails> inAppDetail = getInAppDetail(productId);
                                // 1.2 不为inapp类型时，查询Subscription类商品详情
                                Function<Throwable, SingleSource<ProductDetails>> fallback =
                                        throwable -> getSubscriptionDetail(productId);
                                // Checks the fallback the same way Single.onErrorResumeNext does
                                // before building the operator below.
                                Objects.requireNonNull(fallback, "fallbackSupplier is null");
                                // Works like inAppDetail.onErrorResumeNext(fallback): any error of
                                // the one-time lookup, whether a store failure or "not found"
                                // (1006), starts the subscription lookup. Only the subscription
                                // lookup's error reaches the error consumer.
                                RxJavaPlugins.onAssembly(new SingleResumeNext<ProductDetails>(inAppDetail, fallback))
                                        .subscribe(productDetails -> {
                                            // 详情存在时
                                            productsDetailsMap.put(productId, productDetails);
                                            LogUtils.d("商品详情查询成功:" + productId);
                                            runOnUnityOrMainThread(() -> {
                                                // The details just fetched build the transaction,
                                                // and the map entry lets later updates for this
                                                // product skip the lookup.
                                                this.mCallback.OnSuccess(asTransaction(purchase, productDetails));
                                            });
                                        }, throwable -> {
                                            String err = throwable.getMessage();
                                            LogUtils.d("商品详情查询失败:" + err);
                                            runOnUnityOrMainThread(() -> {
                                                // Every lookup failure is reported as 1006, whatever
                                                // code the StatusException carried.
                                                this.mCallback.OnPurchasedFailed(1006, err);
                                            });
                                        });
                                // Skips the shared dispatch below, because this purchase's
                                // callback comes from the asynchronous lookup.
                                continue;
                            }
                            LogUtils.d("收到交易变更信息->购买成功:" + transaction.getProductIds());
                            // 回调出去
                            runnable = () -> {
                                this.mCallback.OnSuccess(transaction);
                            };
                        }
                    } else {
                        // PENDING or UNSPECIFIED
                        LogUtils.w("收到交易变更信息->购买失败,商品的PurchaseState:" + purchaseState);
                        // Any state other than PURCHASED, such as PENDING, is reported as a
                        // failure with code -1 that includes the numeric state.
                        runnable = () -> {
                            this.mCallback.OnPurchasedFailed(-1, "商品的PurchaseState=" + purchaseState);
                        };
                    }
                }

                // Every branch above that did not continue assigned the runnable, so each purchase
                // gets exactly one dispatch here.
                runOnUnityOrMainThread(runnable);
            }
        }
    }

    /**
     * 发起购买
     *
     * @param productId                商品Id
     * @param isOfferPersonalizedValue 是否为个性化价格
     */
    @Override
    public void purchaseProduct(String productId, boolean isOfferPersonalizedValue) {
        // Details must already be cached, for example by queryProductDetails; otherwise the
        // purchase fails at once with code 1008.
        ProductDetails details = productsDetailsMap.get(productId);
        if (details == null) {
            String errMsg = "发起内购[productId:" + productId + "] 失败，找不到商品详情";
            LogUtils.e(errMsg);
            runOnUnityOrMainThread(() -> {
                this.mCallback.OnPurchasedFailed(1008, errMsg);
            });
            return;
        }
        LogUtils.d("发起购买商品,id:" + productId);

        BillingFlowParams.ProductDetailsParams.Builder builder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details);

        // Subscription purchases need an offer token. Only the first offer listed by the store is
        // used, and one-time products get none.
        if (TextUtils.equals(details.getProductType(), BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> list = details.getSubscriptionOfferDetails();
            if (list != null) {
                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : list) {
                    builder.setOfferToken(subscriptionOfferDetails.getOfferToken());
                    break;
                }
            }
        }

        // The flow always buys exactly one product.
        List<BillingFlowParams.ProductDetailsParams> productList = Collections.singletonList(builder.build());


        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .setIsOfferPersonalized(isOfferPersonalizedValue)
                .build();

        // An OK result only means the purchase screen launched; the purchase outcome arrives later
        // in onPurchasesUpdated.
        BillingResult result = this.billingClient.launchBillingFlow(this.mContext, params);
        int errorCode = result.getResponseCode();
        if (errorCode != BillingClient.BillingResponseCode.OK) {
            String errMsg = "发起内购失败" + result.getDebugMessage();
            errorCode = BillingUtility.billingCodeToErrorCode(errorCode);
            // A copy is needed because errorCode is reassigned and so cannot be captured by the
            // lambda.
            int errorCodeCopy = errorCode;
            runOnUnityOrMainThread(() -> {
                this.mCallback.OnPurchasedFailed(errorCodeCopy, errMsg);
            });
            LogUtils.e("发起内购[productId:" + productId + "] 失败," + result.getDebugMessage());
        }
    }

    /**
     * 内购配置查询
     *
     * @param callback 回调
     */
    @Override
    public void queryBillingConfig(IBillingConfigQueryCallback callback) {
        LogUtils.d("发起内购配直查询");
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        // The callback is called once: onSuccess with the wrapped config or onFailed with the
        // mapped code.
        billingClient.getBillingConfigAsync(params, (result, config) -> {
            String logMsg;
            // An OK response without a config is also reported as a failure, with the code mapped
            // from OK.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || config == null) {
                String error = result.getDebugMessage();
                int errCode = BillingUtility.billingCodeToErrorCode(result.getResponseCode());
                runOnUnityOrMainThread(() -> {
                    callback.onFailed(errCode, error);
                });
                logMsg = "内购配直查询失败:" + error;
            } else {
                runOnUnityOrMainThread(() -> {
                    callback.onSuccess(new BillingConfigInfo(config));
                });
                logMsg = "内购配直查询成功";
            }
            LogUtils.d(logMsg);
        });
    }

    /**
     * 查询商品详情
     *
     * @param skuArrNormal 一般类型商品列表
     * @param skuArrSubs   订阅类型商品列表
     * @param detailDelegate 回调
     */
    @Override
    public void queryProductDetails(String[] skuArrNormal, String[] skuArrSubs, IQuerySkuDetailCallback detailDelegate) {
        // Loads one-time and subscription details together. It caches them, passes each to
        // onLoadData as a StoreProduct, and then calls onSucceed once.
        LogUtils.d("发起商品详情查询,发起线程:" + Thread.currentThread().getId());

        // 合并两个查询方法
        Single<List<ProductDetails>> singleNormal = this.getInAppDetails(skuArrNormal);
        Single<List<ProductDetails>> singleSubs = this.getSubscriptionDetails(skuArrSubs);
        // zip succeeds only if both queries succeed. If the subscription query fails, onFailed is
        // called once and no details from the one-time query are delivered or cached.
        Single.zip(singleNormal, singleSubs, (detailsListNormal, detailsListSubs) -> {
            List<ProductDetails> resultList = new ArrayList<>();
            if (detailsListNormal != null) {
                resultList.addAll(detailsListNormal);
            }
            if (detailsListSubs != null) {
                resultList.addAll(detailsListSubs);
            }
            return resultList;
        }).subscribe(detailsList -> {
            // Details are cached on the dispatch thread just before each onLoadData, so
            // purchaseProduct can find them by the time onSucceed runs.
            runOnUnityOrMainThread(() -> {
                for (ProductDetails detail : detailsList) {
                    // 缓存下，后期请求不需要重复查询
                    productsDetailsMap.put(detail.getProductId(), detail);
                    detailDelegate.onLoadData(new StoreProduct(detail));
                }
                detailDelegate.onSucceed();
            });
        }, (e) -> {
            runOnUnityOrMainThread(() -> {
                // Errors that are not StatusExceptions are reported with code -1 and their
                // message.
                int code = -1;
                String msg;
                if (e instanceof StatusException) {
                    StatusException status = (StatusException) e;
                    code = status.errorCode;
                    msg = status.getMessage();
                } else {
                    msg = e.getMessage();
                }
                detailDelegate.onFailed(code, msg);
            });
        });
    }

    /**
     * 查询用户商品列表
     *
     * @param callback 回调
     */
    @Override
    public void queryPurchases(IQueryPurchaseCallback callback) {

        // Loads one-time and subscription purchases together, keeps those that pass verification,
        // caches them by token and reports a transaction for each one whose product details are
        // cached.
        LogUtils.d("发起用户商品查询");

        // 获取历史订单，包括所有商品（已消耗的道具不在里面）
        // 合并两个查询方法
        Single<List<Purchase>> singleNormal = this.getPurchases(BillingClient.ProductType.INAPP);
        Single<List<Purchase>> singleSubs = this.getPurchases(BillingClient.ProductType.SUBS);
        // As in queryProductDetails, a failure of either query fails the whole call and onFailed
        // is called once.
        Single.zip(singleNormal, singleSubs, (purchasesNormal, purchasesSubs) -> {
            List<Purchase> resultList = new ArrayList<>();
            if (purchasesNormal != null) {
                for (Purchase purchase : purchasesNormal) {
                    // 验证签名是否正确
                    if (BillingUtility.isPurchaseInvalidTransaction(purchase, this.publicKey)) {
                        continue;
                    }
                    resultList.add(purchase);
                }
            }
            if (purchasesSubs != null) {
                for (Purchase purchase : purchasesSubs) {
                    // 验证签名是否正确
                    if (BillingUtility.isPurchaseInvalidTransaction(purchase, this.publicKey)) {
                        continue;
                    }
                    resultList.add(purchase);
                }
            }
            return resultList;
        }).subscribe(purchases -> {
            runOnUnityOrMainThread(() -> {
                // 查询正常，开始处理每一个商品
                for (Purchase purchase : purchases) {
                    // 记录商品内容
                    purchaseMap.put(purchase.getPurchaseToken(), purchase);

                    // Purchases whose products have no cached details are still stored in
                    // purchaseMap but are not passed to onDataLoad.
                    ITransaction transaction = this.toTransaction(purchase);
                    if (transaction != null) {
                        callback.onDataLoad(transaction);
                    }
                }
                // onSucceed follows all onDataLoad calls in the same dispatch, even when none were
                // made.
                callback.onSucceed();
            });
            // This log runs on the result thread and can print before a posted dispatch has
            // delivered the callbacks; the count includes purchases without a transaction.
            LogUtils.d("查询用户商品成功,数量:" + purchases.size());
        }, (e) -> {
            runOnUnityOrMainThread(() -> {
                if (e instanceof StatusException) {
                    StatusException status = (StatusException) e;
                    callback.onFailed(status.errorCode, status.getMessage());
                    LogUtils.e("查询用户商品失败,error:" + status.getMessage());
                } else {
                    callback.onFailed(-1, e.getMessage());
                    LogUtils.e("查询用户商品失败,error:" + e.getMessage());
                }
            });
        });
    }
}
