package com.lanmerix.ggp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Customer-service mail: opens the mail composer with the app's and the device's details. The
 * Android ID is among them, since the fix service matches its entries on it.
 */
class ecMailService {
    private static final String SERVICE_MAIL = "service@fixservice.example";
    private final GGPActivity mActivity;

    ecMailService(GGPActivity activity) {
        mActivity = activity;
    }

    void MailToService() {
        String body = mActivity.getString(R.string.app_info) + " " + mActivity.apkInfo.GetVersionName() + "\n"
                + mActivity.getString(R.string.device_model) + " " + Build.MODEL + "\n"
                + mActivity.getString(R.string.device_lang) + " " + Locale.getDefault() + "\n"
                + mActivity.getString(R.string.android_version) + " " + Build.VERSION.RELEASE + "\n"
                + "Android ID: " + GGPActivity.ANDROID_ID + "\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SERVICE_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name_mail));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        mActivity.startActivity(intent);
    }
}
