package com.lanmerix.ggp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lanmerix.ggp.util.IabHelper;

import java.util.Arrays;

/**
 * Google Play service of the activity: the billing helper for purchases, restores and prices, and
 * the messages GGPActivity sends it for the fix download. Without Play there is no helper, and the
 * billing calls do nothing.
 */
class ecGoogleService extends Handler {
    // request code of the purchase flow
    static final int RC_REQUEST = 10001;
    // the products, in the order of the index the engine buys them by
    static final String[] SKUS = {"ggp_item_0", "ggp_item_1", "ggp_item_2", "ggp_item_3",
            "ggp_item_4", "ggp_item_5", "ggp_item_6"};

    private final GGPActivity mActivity;
    private IabHelper mHelper;
    private ProgressDialog mProgressDialog;

    ecGoogleService(GGPActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    void GoogleService() {
        mHelper = new IabHelper();
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabHelper.IabResult result) {
                if (result.isFailure()) mHelper = null;
            }
        });
    }

    IabHelper getIabHelper() {
        return mHelper;
    }

    void onDestroy() {
        mHelper.dispose();
        mHelper = null;
    }

    void Google_Purchase(int idx) {
        if (mHelper == null) return;
        mHelper.launchPurchaseFlow(mActivity, SKUS[idx], RC_REQUEST, mPurchaseFinishedListener);
    }

    // purchases the store still holds unconsumed are consumed and reported like new ones
    void QueryInventory() {
        if (mHelper == null) return;
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabHelper.IabResult result, IabHelper.Inventory inventory) {
                if (result.isFailure()) return;
                for (String sku : SKUS) {
                    IabHelper.Purchase purchase = inventory.getPurchase(sku);
                    if (purchase != null) mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        });
    }

    void GetProductPrice() {
        if (mHelper == null) return;
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabHelper.IabResult result, IabHelper.Inventory inventory) {
                if (result.isFailure()) return;
                for (int idx = 0; idx < SKUS.length; idx++) {
                    String price = inventory.getPrice(SKUS[idx]);
                    if (price != null) GGPActivity.nativeSetProductPrice(idx, price);
                }
            }
        });
    }

    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase) {
            if (result.isFailure()) {
                mActivity.complain("Error", result.getMessage());
                GGPActivity.mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        GGPActivity.CallNativeError();
                    }
                });
                return;
            }
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    private final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(IabHelper.Purchase purchase, IabHelper.IabResult result) {
            if (result.isSuccess()) {
                mActivity.ResPurchase(Arrays.asList(SKUS).indexOf(purchase.getSku()));
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                mProgressDialog = new ProgressDialog(mActivity, R.style.dialog);
                mProgressDialog.setMessage(mActivity.getString(R.string.waiting));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                break;
            case 2:
                // the fix is applied: its count is saved, so the same fix is not applied again
                mActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("num_count", GGPActivity.getNum_Count).apply();
                GGPActivity.read_count = GGPActivity.getNum_Count;
                // and its text is shown like those of 3 and 4
            case 3:
            case 4:
                Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }

    // called from the download thread
    void HideProgressDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) mProgressDialog.dismiss();
            }
        });
    }
}
