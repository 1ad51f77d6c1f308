/*
 * Runs PurchaseService's jobs on a UnityPlayerActivity against PlayStore, whose static catalogue,
 * owned list, checkout function and available flag each test sets. It checks the exact order of
 * callbacks the game would hear through one Calls object that writes each one down. setUp rebuilds
 * the store state and the service before every test, and connectAndLoad connects with the public
 * half of a key pair made once per class. Purchases are signed here with SHA1withRSA so the
 * service's signature check passes or fails on purpose, and each job's answers are only asserted
 * after the main looper is idled.
 */
package com.dorrinex.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The billing jobs, as the game's C# side runs them, against the Play Billing stand-in. It answers
 * unpaid; the tests that buy set its checkout to purchases signed by a key pair made here.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Made once and shared by all tests; purchases signed with its private key are the ones the
     * service accepts against PUBLIC_KEY.
     */
    private static final KeyPair KEYS = newKeyPair();
    /**
     * The public key's X.509 encoding as Base64 text, the form connect and
     * BillingUtility.isSignatureInvalid take.
     */
    private static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

    private Activity activity;
    private Calls calls;
    private PurchaseService service;
    /**
     * JUnit makes a new instance per test, so this starts at 0 each time and a test's first
     * purchase is GPA.1; tokens such as token-GPA.2 passed to acknowledge rely on that count.
     */
    private int orders;

    /**
     * Turns checked exceptions into AssertionError so it can initialise a static field.
     */
    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A purchase as the store signs it, with the given key. */
    private static Purchase purchase(String productId, String orderId, int state, PrivateKey key) throws Exception {
        // The signature covers exactly these UTF-8 bytes, so changing any character of the JSON
        // afterwards, as the signature test does, breaks it.
        String json = new JSONObject().put("orderId", orderId).put("productIds", new JSONArray().put(productId))
                .put("purchaseToken", "token-" + orderId).put("purchaseState", state).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes("UTF-8"));
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** Sets the store to paid: each purchase flow ends with a purchase in the given state. */
    private void checkout(int state, PrivateKey key) {
        // Each purchase flow gets a purchase for the product whose details it was launched with,
        // numbered by ++orders.
        PlayStore.checkout = details -> {
            try {
                return purchase(details.getProductId(), "GPA." + (++orders), state, key);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    /**
     * Runs the work queued on the main looper, where the service's callbacks are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // PlayStore's fields are static and outlive a test, so each test restarts from two in-app
        // products and one subscription, prices in micros (990_000 is 0.99 USD), nothing owned and
        // the store available. With no checkout a flow ends in failure 1001, as
        // purchaseReportsToTheGlobalCallback shows.
        PlayStore.catalogue.clear();
        PlayStore.catalogue.addAll(Arrays.asList(
                new ProductDetails("coins", ProductType.INAPP, 990_000, "USD"),
                new ProductDetails("gems", ProductType.INAPP, 1_990_000, "USD"),
                new ProductDetails("vip", ProductType.SUBS, 4_990_000, "USD")));
        PlayStore.owned.clear();
        PlayStore.checkout = null;
        PlayStore.available = true;
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        calls = new Calls();
        // The same Calls object is the service's global purchase callback and the callback of each
        // job.
        service = new PurchaseService(activity, calls);
    }

    /** Connects as the game does, then loads the details of every product. */
    private void connectAndLoad() {
        service.connect(Log.VERBOSE, PUBLIC_KEY, calls);
        idle();
        service.queryProductDetails(new String[]{"coins", "gems"}, new String[]{"vip"}, calls);
        idle();
        // Drops the connect and load callbacks so the log starts with the test's own steps.
        calls.log.clear();
    }

    private void buy(String productId) {
        service.purchaseProduct(productId, false);
        idle();
    }

    @Test
    public void connectFromAThreadWithoutLooperRetriesWithBackoffUntilConnected() throws Exception {
        PlayStore.available = false;
        // connect is called from a plain Thread, which has no Looper; the 5 s join shows it
        // returns rather than blocking.
        Thread unity = new Thread(() -> service.connect(Log.VERBOSE, PUBLIC_KEY, calls));
        unity.start();
        unity.join(5000);
        assertFalse("connect returns", unity.isAlive());
        idle();
        // 2003 is the game code for BILLING_UNAVAILABLE, as billingCodesMapToTheGameErrorCodes
        // checks.
        assertEquals(Collections.singletonList("onFailed 2003"), calls.log);
        assertFalse(service.isConnected());

        // The first retry comes after 1 s, giving a second failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("onFailed 2003", "onFailed 2003"), calls.log);
        // the next wait is doubled: 2 s
        PlayStore.available = true;
        // One second into the 2 s wait nothing new is logged; the next second brings the retry
        // that connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, calls.log.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("onFailed 2003", "onFailed 2003", "onSucceed"), calls.log);
        assertTrue(service.isConnected());
    }

    @Test
    public void productDetailsForInAppAndSubscriptionIds() {
        service.queryProductDetails(new String[]{"coins"}, new String[]{"vip"}, calls);
        idle();
        // Before connect the query fails with 2001, SERVICE_DISCONNECTED's code.
        assertEquals(Collections.singletonList("onFailed 2001"), calls.log);

        service.connect(Log.VERBOSE, PUBLIC_KEY, calls);
        idle();
        calls.log.clear();
        // An unknown id and an in-app id asked for as a subscription load nothing: only coins and
        // vip come back, then one onSucceed.
        service.queryProductDetails(new String[]{"coins", "unknown"}, new String[]{"vip", "coins"}, calls);
        idle();
        assertEquals(Arrays.asList("onLoadData coins 990000 USD", "onLoadData vip 4990000 USD", "onSucceed"), calls.log);
    }

    @Test
    public void purchaseReportsToTheGlobalCallback() throws Exception {
        connectAndLoad();
        // Without a checkout the flow ends in 1001; an id not in the catalogue gives 1008, and
        // nothing ends up owned.
        buy("coins");
        buy("unknown");
        assertEquals(Arrays.asList("OnPurchasedFailed 1001", "OnPurchasedFailed 1008"), calls.log);
        assertTrue(PlayStore.owned.isEmpty());

        calls.log.clear();
        checkout(Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
        buy("coins");
        buy("vip");
        // An in-app product and a subscription both succeed with the class key; gems, signed by a
        // fresh key, fails with 3002.
        checkout(Purchase.PurchaseState.PURCHASED, newKeyPair().getPrivate());
        buy("gems");
        assertEquals(Arrays.asList("OnSuccess [coins]", "OnSuccess [vip]", "OnPurchasedFailed 3002"), calls.log);
    }

    @Test
    public void purchaseOfAProductWithoutLoadedDetailsLooksThemUp() throws Exception {
        service.connect(Log.VERBOSE, PUBLIC_KEY, calls);
        idle();
        calls.log.clear();
        // Only coins' details are loaded, with null for the subscription ids.
        service.queryProductDetails(new String[]{"coins"}, null, calls);
        idle();
        // the purchase flows for coins end with other products (as ones bought outside the game)
        String[] delivered = {"vip"};
        PlayStore.checkout = details -> {
            try {
                return purchase(delivered[0], "GPA." + (++orders), Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        // The flow for coins returns vip, whose details were never loaded, and the game still gets
        // OnSuccess [vip].
        buy("coins");
        delivered[0] = "gems";
        // Index 1 is gems, so the second flow's gems purchase has no details to find and fails
        // with 1006, ITEM_UNAVAILABLE's code.
        PlayStore.catalogue.remove(1);
        buy("coins");
        assertEquals(Arrays.asList("onLoadData coins 990000 USD", "onSucceed", "OnSuccess [vip]", "OnPurchasedFailed 1006"), calls.log);
    }

    @Test
    public void acknowledgeAndConsume() throws Exception {
        connectAndLoad();
        // An order never bought: acknowledging it fails with 1009, ITEM_NOT_OWNED's code.
        service.acknowledgePurchase("token-GPA.0", "GPA.0", calls);
        idle();
        checkout(Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
        buy("coins");
        // the game confirms the order with what the purchase handed it
        ITransaction paid = calls.paid;
        assertEquals(Arrays.asList("coins", "GPA.1", "990000 USD"), Arrays.asList(paid.getProductId(),
                paid.getOrderId(), paid.getPriceAmountMicros() + " " + paid.getIsoCurrencyCode()));
        service.acknowledgePurchase(paid.getPurchaseToken(), paid.getOrderId(), calls);
        idle();
        // After acknowledge, PurchaseData no longer lists the order as unconfirmed for this
        // context.
        assertFalse(PurchaseData.isOrderNotConfirmed(activity, "GPA.1"));
        service.consumePurchase(paid.getPurchaseToken(), paid.getOrderId(), calls);
        idle();
        // Consuming the same token again fails with 1009, and the first consume left the store
        // owning nothing.
        service.consumePurchase(paid.getPurchaseToken(), paid.getOrderId(), calls);
        idle();
        assertEquals(Arrays.asList("onFailed 1009", "OnSuccess [coins]", "onSucceed", "onSucceed", "onFailed 1009"), calls.log);
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void restoreListsTheOwnedPurchases() throws Exception {
        connectAndLoad();
        // With nothing owned the query still ends in onSucceed.
        service.queryPurchases(calls);
        idle();
        assertEquals(Collections.singletonList("onSucceed"), calls.log);

        checkout(Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
        buy("coins");
        buy("vip");
        calls.log.clear();
        service.queryPurchases(calls);
        idle();
        // Each owned purchase, in-app or subscription, comes through onDataLoad before onSucceed.
        assertEquals(Arrays.asList("onDataLoad [coins]", "onDataLoad [vip]", "onSucceed"), calls.log);
    }

    @Test
    public void makeUpOffersUnconfirmedOrdersAcrossRuns() throws Exception {
        connectAndLoad();
        checkout(Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
        buy("coins");
        buy("gems");
        buy("vip");
        // Orders run GPA.1 coins, GPA.2 gems, GPA.3 vip; after acknowledging gems, coins and vip
        // are unconfirmed, yet makeUpOrder offers only the in-app coins.
        service.acknowledgePurchase("token-GPA.2", "GPA.2", calls);
        idle();
        calls.log.clear();
        service.makeUpOrder(calls);
        idle();
        assertEquals(Collections.singletonList("onMakeUp [coins]"), calls.log);

        // the next run: the unconfirmed subscription is made up on connect, the gems stay confirmed
        calls.log.clear();
        // The new service is given the same activity, whose stored confirmations still mark coins
        // as unconfirmed.
        service = new PurchaseService(activity, calls);
        service.connect(Log.VERBOSE, PUBLIC_KEY, calls);
        idle();
        service.makeUpOrder(calls);
        idle();
        assertEquals(Arrays.asList("onSucceed", "OnSuccess [vip]", "onMakeUp [coins]"), calls.log);
    }

    @Test
    public void subscriptionStateFollowsAcknowledgedSubscriptions() throws Exception {
        connectAndLoad();
        // Before any purchase, vip reads as not subscribed.
        service.getSubscriptionState("vip", calls);
        idle();
        checkout(Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
        buy("vip");
        service.queryPurchases(calls);
        idle();
        service.getSubscriptionState("vip", calls);
        // A bought but unacknowledged subscription is not valid; getSubscriptionState calls with
        // no idle after them still appear in the log below.
        assertFalse(service.isSubscriptionValid("vip"));

        service.acknowledgePurchase("token-GPA.1", "GPA.1", calls);
        idle();
        service.getSubscriptionState("vip", calls);
        // coins is an in-app product, so it never counts as a valid subscription.
        service.getSubscriptionState("coins", calls);
        assertTrue(service.isSubscriptionValid("vip"));
        assertFalse(service.isSubscriptionValid("coins"));
        assertEquals(Arrays.asList("OnCompleted false", "OnSuccess [vip]", "onDataLoad [vip]", "onSucceed",
                "OnCompleted false", "onSucceed", "OnCompleted true", "OnCompleted false"), calls.log);
    }

    @Test
    public void billingConfigGivesTheCountry() {
        // Before connect this fails with 2001; after connect the country follows the default
        // locale, DE for Locale.GERMANY.
        service.queryBillingConfig(calls);
        idle();
        service.connect(Log.VERBOSE, PUBLIC_KEY, calls);
        idle();
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        service.queryBillingConfig(calls);
        idle();
        // Puts the JVM-wide default back so later tests keep their locale.
        Locale.setDefault(previous);
        assertEquals(Arrays.asList("onFailed 2001", "onSucceed", "onSuccess DE"), calls.log);
    }

    @Test
    public void billingCodesMapToTheGameErrorCodes() {
        assertEquals(1001, BillingUtility.billingCodeToErrorCode(BillingResponseCode.USER_CANCELED));
        assertEquals(1006, BillingUtility.billingCodeToErrorCode(BillingResponseCode.ITEM_UNAVAILABLE));
        assertEquals(1007, BillingUtility.billingCodeToErrorCode(BillingResponseCode.ITEM_ALREADY_OWNED));
        assertEquals(1009, BillingUtility.billingCodeToErrorCode(BillingResponseCode.ITEM_NOT_OWNED));
        assertEquals(2001, BillingUtility.billingCodeToErrorCode(BillingResponseCode.SERVICE_DISCONNECTED));
        assertEquals(2002, BillingUtility.billingCodeToErrorCode(BillingResponseCode.SERVICE_UNAVAILABLE));
        assertEquals(2002, BillingUtility.billingCodeToErrorCode(BillingResponseCode.NETWORK_ERROR));
        assertEquals(2003, BillingUtility.billingCodeToErrorCode(BillingResponseCode.BILLING_UNAVAILABLE));
        assertEquals(2003, BillingUtility.billingCodeToErrorCode(BillingResponseCode.FEATURE_NOT_SUPPORTED));
        // Codes with no mapping give -1.
        assertEquals(-1, BillingUtility.billingCodeToErrorCode(6));
        assertEquals(-1, BillingUtility.billingCodeToErrorCode(99));
    }

    @Test
    public void signatureCheckNeedsTheAppKeyAndTheSignedJson() throws Exception {
        Purchase signed = purchase("coins", "GPA.1", Purchase.PurchaseState.PURCHASED, KEYS.getPrivate());
        assertFalse(BillingUtility.isSignatureInvalid(signed, PUBLIC_KEY));
        // A null key, text that is not a key, a key from another pair, or JSON changed after
        // signing each makes the signature invalid.
        assertTrue(BillingUtility.isSignatureInvalid(signed, null));
        assertTrue(BillingUtility.isSignatureInvalid(signed, "not a key"));
        assertTrue(BillingUtility.isSignatureInvalid(signed,
                Base64.getEncoder().encodeToString(newKeyPair().getPublic().getEncoded())));
        String tampered = signed.getOriginalJson().replace("coins", "gems");
        assertTrue(BillingUtility.isSignatureInvalid(new Purchase(tampered, signed.getSignature()), PUBLIC_KEY));
        // A validly signed purchase in PURCHASED state is a valid transaction; the pending test
        // shows the other case.
        assertFalse(BillingUtility.isPurchaseInvalidTransaction(signed, PUBLIC_KEY));
    }

    @Test
    public void pendingPurchasesAreNeitherGrantedRestoredNorMadeUp() throws Exception {
        connectAndLoad();
        checkout(Purchase.PurchaseState.PENDING, KEYS.getPrivate());
        buy("coins");
        service.queryPurchases(calls);
        idle();
        service.makeUpOrder(calls);
        idle();
        // A pending purchase gives OnPurchasedFailed -1, queryPurchases lists nothing before its
        // onSucceed, and makeUpOrder reports nothing, though the store still holds it.
        assertEquals(Arrays.asList("OnPurchasedFailed -1", "onSucceed"), calls.log);
        assertTrue(BillingUtility.isPurchaseInvalidTransaction(PlayStore.owned.get(0), PUBLIC_KEY));
    }

    /** Every callback the game implements; each call is written down. */
    private static class Calls implements IGlobalPurchaseCallback, IConnectionCallback, IAcknowledgeCallback,
            IQuerySubscriptionStateCallback, IMakeUpCallback, IBillingConfigQueryCallback, IQuerySkuDetailCallback,
            IQueryPurchaseCallback {
        /**
         * Each callback appends one short line, codes without messages, so a single list shows the
         * order across all interfaces.
         */
        final List<String> log = new ArrayList<>();
        /**
         * The last transaction OnSuccess delivered.
         */
        ITransaction paid;

        @Override
        public void OnSuccess(ITransaction transaction) {
            paid = transaction;
            log.add("OnSuccess " + transaction.getProductIds());
        }

        @Override
        public void OnPurchasedFailed(int code, String message) {
            log.add("OnPurchasedFailed " + code);
        }

        @Override
        public void onSucceed() {
            log.add("onSucceed");
        }

        @Override
        public void onDisconnected() {
            log.add("onDisconnected");
        }

        @Override
        public void onFailed(int code, String message) {
            log.add("onFailed " + code);
        }

        @Override
        public void OnCompleted(boolean subscribed) {
            log.add("OnCompleted " + subscribed);
        }

        @Override
        public void onMakeUp(ITransaction transaction) {
            log.add("onMakeUp " + transaction.getProductIds());
        }

        @Override
        public void onSuccess(BillingConfigInfo config) {
            log.add("onSuccess " + config.countryCode);
        }

        @Override
        public void onLoadData(StoreProduct product) {
            log.add("onLoadData " + product.getProductId() + " " + product.getPriceAmountMicros() + " " + product.getIsoCurrencyCode());
        }

        @Override
        public void onDataLoad(ITransaction transaction) {
            log.add("onDataLoad " + transaction.getProductIds());
        }
    }
}
