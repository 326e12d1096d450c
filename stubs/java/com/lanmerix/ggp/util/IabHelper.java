// Stand-in for the in-app billing v3 helper (IABUtil): no billing service is reached. The store
// is the static state below, empty at start: nothing owned, no products listed. A purchase starts
// the store's buy screen for result, and nothing here answers it, so it stays unpaid.
package com.lanmerix.ggp.util;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    // the extra of a paid result that names the product bought
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    // the stand-in store: prices of the listed products, and the products owned and not consumed
    public static final Map<String, String> sPrices = new HashMap<>();
    public static final Set<String> sOwned = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabResult {
        private final boolean mSuccess;
        private final String mMessage;

        IabResult(boolean success, String message) {
            mSuccess = success;
            mMessage = message;
        }
        public boolean isSuccess() {
            return mSuccess;
        }
        public boolean isFailure() {
            return !mSuccess;
        }
        public String getMessage() {
            return mMessage;
        }
    }

    public static class Purchase {
        private final String mSku;

        Purchase(String sku) {
            mSku = sku;
        }
        public String getSku() {
            return mSku;
        }
    }

    // What the store holds when the query is made.
    public static class Inventory {
        private final Set<String> mOwned = new HashSet<>(sOwned);
        private final Map<String, String> mPrices = new HashMap<>(sPrices);

        public Purchase getPurchase(String sku) {
            return mOwned.contains(sku) ? new Purchase(sku) : null;
        }
        public String getPrice(String sku) {
            return mPrices.get(sku);
        }
    }

    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        act.startActivityForResult(buy.putExtra("ITEM_ID", sku), requestCode);
    }

    // A paid result owns the product until it is consumed; anything else is a failure.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        String sku = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && sku != null) {
            sOwned.add(sku);
            mPurchaseListener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
        } else {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(false, "Purchase failed, result " + resultCode), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = sOwned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(owned, owned ? "Successful consume" : "Item not owned"));
    }

    public void dispose() {
        mPurchaseListener = null;
    }
}
