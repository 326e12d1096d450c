// Stand-in for the ad/offer-wall promotion service: it logs the check it would make and shows nothing.
package com.lanmerix.promotion;

import android.content.pm.ApplicationInfo;
import android.util.Log;

public class ecPromotion {
    private final String mCheck;

    public ecPromotion(ApplicationInfo info, String game, String area, String store, int version) {
        mCheck = info.packageName + " " + game + " " + area + " " + store + " " + version;
    }

    public void CheckPromotionFromServer() {
        Log.i("ecPromotion", "promotion check: " + mCheck);
    }
}
