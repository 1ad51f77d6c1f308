package com.dorrinex.purchasing;

import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Play Billing answers in the game's terms: error codes and purchase checks.
 */
class BillingUtility {

    /**
     * The game's error code for a failed Play Billing response: 1xxx the product or the order
     * (1006 a product not for sale, as when no details are found), 2xxx the billing service;
     * -1 a general error or an unknown code. (3xxx is verification, such as 3002 a bad signature.)
     */
    static int billingCodeToErrorCode(int billingCode) {
        switch (billingCode) {
            case BillingResponseCode.USER_CANCELED:
                return 1001;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return 1006;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return 1007;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return 1009;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return 2001;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.NETWORK_ERROR:
                return 2002;
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return 2003;
            default: // DEVELOPER_ERROR, ERROR
                return -1;
        }
    }

    /** Not a paid purchase, or not signed by the key given to connect. */
    static boolean isPurchaseInvalidTransaction(Purchase purchase, String base64PublicKey) {
        return purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || isSignatureInvalid(purchase, base64PublicKey);
    }

    /**
     * Checks the purchase's signature (SHA1withRSA over its original JSON) with the Base64 X.509
     * public key of the app; no key, a malformed key or signature count as invalid.
     */
    static boolean isSignatureInvalid(Purchase purchase, String base64PublicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return !verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.e("signature check failed: " + e);
            return true;
        }
    }
}
