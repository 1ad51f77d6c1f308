/*
 * Declares the store calls the game makes. Most methods report back through the callback they
 * take. isConnected and isSubscriptionValid answer directly instead. purchaseProduct has no
 * callback here, and its outcome goes to IGlobalPurchaseCallback.
 */
package com.dorrinex.purchasing;

/**
 * The store calls that the game makes; {@link PurchaseService} answers them through Play Billing.
 */
public interface IStoreBridge {
    void acknowledgePurchase(String purchaseToken, String orderId, IAcknowledgeCallback acknowledgeCall);

    /**
     * logLevel is a Log priority that sets LogUtils' threshold. key is the Base64 public key that
     * purchase signatures are checked against.
     */
    void connect(int logLevel, String key, IConnectionCallback connectionCallback);

    void consumePurchase(String purchaseToken, String orderId, IAcknowledgeCallback acknowledgeCall);

    void getSubscriptionState(String iapProductID, IQuerySubscriptionStateCallback stateCallback);

    boolean isConnected();

    boolean isSubscriptionValid(String iapProductID);

    void makeUpOrder(IMakeUpCallback callback);

    void purchaseProduct(String productId, boolean isOfferPersonalizedValue);

    void queryBillingConfig(IBillingConfigQueryCallback callback);

    void queryProductDetails(String[] skuArrNormal, String[] skuArrSubs, IQuerySkuDetailCallback detailDelegate);

    void queryPurchases(IQueryPurchaseCallback callback);
}
