/*
 * Queries the package manager about installed apps. It checks whether a package is present, reads
 * the public key from its first signing certificate, and returns this app's version name. The
 * install and signature checks go through GGPActivity's static activity, so they need onCreate to
 * have run. GetVersionName uses the activity passed to the constructor.
 */
package com.lanmerix.ggp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ecApk {
    private Activity mActivity;

    ecApk(Activity activity) {
        mActivity = activity;
    }
    /**
     * Returns null when the package is missing or the certificate can't be parsed. Only
     * signatures[0] is read, so keys from any further signers are ignored.
     */
    public String getSingInfo(String PackageName)
    {
        PackageInfo info = null;
        String singInfo = null;
        try {
            info = GGPActivity.GetActivity().getPackageManager().
                    getPackageInfo(PackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(info == null) {
            System.out.println("not installed");
        } else {
            System.out.println("is installed");
            try {
                final PackageInfo packageInfo = GGPActivity.GetActivity().getPackageManager().getPackageInfo(PackageName, PackageManager.GET_SIGNATURES);
                final Signature[] signatures = packageInfo.signatures;
                final byte[] certBytes = signatures[0].toByteArray();
                singInfo = parseSignature(certBytes);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return singInfo;
    }
    /**
     * NameNotFoundException is caught and leaves info null, so a missing package returns false
     * instead of throwing.
     */
    boolean isInstall(String PackageName, String AppName) {
        PackageInfo info = null;
        try {
            info = GGPActivity.GetActivity().getPackageManager().
                    getPackageInfo(PackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            System.out.println(AppName + "not installed");
            return false;
        } else {
            System.out.println(AppName + "is installed");
            return true;
        }
    }

    /**
     * Decodes the bytes as an X.509 certificate and returns the key's toString form, not its
     * encoded bytes; a CertificateException yields null.
     */
    private String parseSignature(byte[] signature)
    {
        String resultPublickey = null;
        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            final X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            PublicKey publicKey = cert.getPublicKey();
            resultPublickey = publicKey.toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return resultPublickey;
    }
    String GetVersionName() {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(mActivity.getApplication()
                    .getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "1.0.0" when this package's own info can't be read.
        return (pInfo != null) ? pInfo.versionName : "1.0.0";
    }
}
