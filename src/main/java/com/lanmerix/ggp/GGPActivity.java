/*
 * Hosts the game. On creation it stores the activity in static fields and hands package, device
 * and locale data to the native library. It then measures the root layout and adds an OpenGL view
 * sized to it, capped at 16:9. Static methods called from native code route purchases, sound,
 * server data, links and mail through helper objects that onCreate creates, so they assume
 * onCreate has run. Lifecycle and back-key events reach the native side as runnables queued on the
 * GL thread, and the system bars are hidden again whenever focus returns or their visibility
 * changes.
 */
package com.lanmerix.ggp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.promotion.ecPromotion;
import com.lanmerix.saxXML.adamoSunFixIAP;

import java.util.Locale;

public class GGPActivity extends Activity {
    //activity element
    private static Object objectActivity;
    private static Object objectContext;
    /**
     * Returns the same activity object that GetContext and GetActivity return, typed as Object; it
     * is null until onCreate assigns it.
     */
    public static Object rtnActivity() {
        return objectContext;
    }
    public static Activity GetActivity() {
        return (Activity) objectActivity;
    }
    public static Context GetContext() {
        return (Context) objectContext;
    }
    //接取View
    public static ecGLSurfaceView mGLView;
    /**
     * Landscape-ordered layout size: width holds the larger measured side and height the smaller.
     * Both are 0 until the first layout pass, and Show_Game_View may overwrite them later.
     */
    private static int mGameViewWidth;
    private static int mGameViewHeight;
    public static int GetViewWidth() {
        return mGameViewWidth;
    }
    public static int GetViewHeight() {
        return mGameViewHeight;
    }

    View mDecorView;
    /**
     * Show_Game_View clears this on Android P and later when the measured size differs from the
     * real display; hideSystemUI then sets only the fullscreen flag instead of immersive mode.
     */
    boolean mTransNav = true; //only for Android P, 透明底色


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //instance
        setContentView(R.layout.background);
        // Registers a one-shot layout listener that only records the size. No layout has run yet,
        // so unless static values remain from an earlier instance, GetViewSize at the end of
        // onCreate registers a second listener that also shows the game view.
        PrepareViewSize(false);
        objectContext = this;
        objectActivity = this;
        apkInfo = new ecApk(this);
        mGoogleService = new ecGoogleService(this);
        mMailService = new ecMailService(this);
        GetVersion = Build.VERSION.SDK_INT;
        // Only on API level 8 is landscape forced from code here.
        if (GetVersion==Build.VERSION_CODES.FROYO) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //save mac address
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ANDROID_ID value is what native SetMacAddress receives; the server-fix runnable
        // reads the same static field later.
        SetMacAddress(ANDROID_ID);
        // save other application info
        PackageManager pm = getApplication().getPackageManager();
        PACKAGE_NAME = getApplication().getPackageName();
        //暫存程式路徑
        try {
            mApplicationInfo = pm.getApplicationInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Creation stops here, because setApplicationInfo below needs mApplicationInfo.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        // This must come after apkInfo and mApplicationInfo are assigned, since it reads both.
        setApplicationInfo(this);

        //隱藏狀態顯示列
        mDecorView = this.getWindow().getDecorView();
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Each visibility change schedules hideSystemUI 3000 ms later, so bars the user
                // brings up are hidden again after about three seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUI();
                    }
                }, 3000);
            }
        });
        // 透明導航列
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        backgroundMusicPlayer = new ecMusic();
        soundPlayer = new ecSound();
        // Runs last, once the content view, helpers and sound players exist, because
        // Show_Game_View uses apkInfo and mGoogleService.
        GetViewSize();
    }

    /**
     * The listener removes itself on its first call, so it fires once. The sides are then sorted
     * so width is never smaller than height: a 1080x1920 portrait measure is stored as 1920x1080.
     */
    private void PrepareViewSize(final boolean willShowGameView) {
        final RelativeLayout relativeLayout = findViewById(R.id.mainLayout);
        ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                final int width = relativeLayout.getMeasuredWidth();
                final int height = relativeLayout.getMeasuredHeight();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGameViewWidth = (height < width) ? width : height;
                        mGameViewHeight = (height < width) ? height : width;
                        if(willShowGameView){
                            Show_Game_View(mGameViewWidth, mGameViewHeight);
                        }
                    }
                });
            }
        });
    }

    private void GetViewSize(){
        if (mGameViewWidth != 0 && mGameViewHeight != 0) {
            Show_Game_View(mGameViewWidth, mGameViewHeight);
        }
        else {
            PrepareViewSize(true);
        }
    }

    /**
     * On Android P and later, the stored size is compared with getRealSize, which includes system
     * decorations. If they differ, for example 2028x1080 measured against 2160x1080 real,
     * translucent navigation is dropped and the size is retaken from getSize, which excludes decor
     * space.
     */
    private void Show_Game_View(int W, int H){
        //for Android P, re-measure the view when the navigation bar changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            if (mGameViewWidth != point.x || mGameViewHeight != point.y) { //導航顯示&隱藏切換時重取大小
                mTransNav = false;
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                Point pointView = new Point();
                display.getSize(pointView);
                mGameViewWidth = pointView.x;
                mGameViewHeight = pointView.y;
            }
        }

        //針對氣勢磅礡過高亂做的Patch
        String TargetString = Build.MODEL.toUpperCase();
        if (TargetString.equals("LIO-AL00") || TargetString.equals("LIO-L29")) {
            // For these two model strings only, 48 pixels are taken off the height.
            mGameViewHeight = mGameViewHeight - 48;
        }
        //超過16:9以16:9計算
        if (mGameViewWidth > mGameViewHeight * 16 / 9) mGameViewWidth = mGameViewHeight * 16 / 9;

        //add new OpenGL View
        ecRenderer.isAppRunning = true;
        // A new GL view is created and added on each call and becomes the static mGLView that
        // lifecycle and purchase code queue events on.
        mGLView = new ecGLSurfaceView(this);
        RelativeLayout mLayout = findViewById(R.id.mainLayout);
        RelativeLayout.LayoutParams parameter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameter.width = mGameViewWidth;
        parameter.height = mGameViewHeight;
        mLayout.addView(mGLView, parameter);
        parameter.addRule(RelativeLayout.CENTER_IN_PARENT);

        //add playing flag
        ecRenderer.isAppRunning = true;
        //check google service
        boolean AdGoogle = apkInfo.isInstall("com.google.android.gms","Google Play Service");
        boolean AdMarket = apkInfo.isInstall("com.android.vending","Google Play Store");
        // isGoogle is only ever set to true here, and only when both packages are found; otherwise
        // a non-cancelable error dialog is shown.
        if (AdGoogle && AdMarket) {
            isGoogle = true;
        }
        if (isGoogle){
            mGoogleService.GoogleService();
        } else {
            complain("Error", "Cannot Connect Google Play Market!");
        }
        //on device get record
        read_count = getPreferences(MODE_PRIVATE).getInt("num_count", 0);
        //積分墙導入
        PackageManager pm = getApplication().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getApplication().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        int intAppVersion =1;
        // The promotion check gets the ApplicationInfo fetched just above and a fixed version of
        // 1.
        new ecPromotion(ai,"ggp","all","google", intAppVersion).CheckPromotionFromServer();
    }

    /**
     * Shows a dialog that can't be dismissed by back or an outside tap; its only button closes it
     * and does nothing else.
     */
    public void complain(String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setTitle(title);
        bld.setCancelable(false);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = bld.create();
        alert.show();
    }

    //隱藏狀態顯示列, 用require API為 SDK >13
    public void hideSystemUI(){
        // API 14 to 18 only dims the bars with low profile. API 19 and later uses sticky immersive
        // mode, unless mTransNav was cleared. Below API 14 nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mTransNav) {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            else {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, hides the bars again at once,
        // without the 3000 ms delay used by the visibility listener.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    // Google Play Service
    static ecGoogleService mGoogleService;
    // Mail Service
    static ecMailService mMailService;
    //-------Google, is it Publish Online ?--------
    public static boolean isGoogle = false;
    //-------for check and apkInfo---------
    ecApk apkInfo;

    /**
     * Runs the XML helper with ANDROID_ID. GetDataFromServer starts it on a new thread, so the
     * work stays off the calling thread.
     */
    static Runnable AdamoSun_FixIAP = new Runnable() {
        @Override
        public void run() {
            new adamoSunFixIAP().testSaxXml(ANDROID_ID);
        }
    };

    //----------------------------------------------------------
    public static int read_count = 0;

    //pay server delay load on main Menu Loaded
    private static boolean isFirstTime = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // With no billing helper, the result is dropped without calling super.
        if (mGoogleService.getIabHelper() == null) return;
        // Pass on the activity result to the helper for handling
        if (!mGoogleService.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    //監聽返回鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Long presses are swallowed. Back is always consumed and forwarded to native on the GL
        // thread when a view exists, so the system never finishes the activity on back.
        if (ev.isLongPress())
            return true;
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGLView != null) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeBackKeyEvent();
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only after the game view exists. It pauses music, queues nativePause and clears the
        // running flag the renderer reads.
        if (mGLView != null) {
            pauseBackgroundMusic();
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativePause();
                }
            });
            ecRenderer.isAppRunning = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGLView != null) {
            // The running flag is set again before native resume is queued.
            ecRenderer.isAppRunning = true;
            resumeBackgroundMusic();
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeResume();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //release purchase
        if (mGoogleService.getIabHelper() != null) {
            mGoogleService.onDestroy();
        }
        if (mGLView != null) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDone();
                }
            });
        }
        System.exit(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; no layout is redone.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ecLogUtil.ecLogDebug(TAG, "ORIENTATION_LANDSCAPE");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ecLogUtil.ecLogDebug(TAG, "ORIENTATION_PORTRAIT");
        }
    }

    // report a finished purchase to the native side on the GL thread
    public void ResPurchase(final int idx) {
        // Requires mGLView to exist; the index reaches native PurchaseSuccess on the GL thread.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PurchaseSuccess(idx);
            }
        });
    }

    /**
     * Clears the running flag before finishing the stored activity; onDestroy then ends the
     * process.
     */
    public static void JavaExit() {
        ecRenderer.isAppRunning = false;
        GetActivity().finish();
    }

    //function Purchase------------------------------------------------
    public static void InAppPurchase(int idx) {
        // Only indices 0 through 6 are forwarded to billing; any other value is ignored without
        // notice.
        if (idx >= 0 && idx < 7) {
            mGoogleService.Google_Purchase(idx);
        }
    }

    //define SetDeviceInfo function
    public native static void SetDeviceInfo(String info);

    //define SetMobileInfo function
    public native static void SetMacAddress(String Mac);

    //define PurchaseSuccess function
    private static native void PurchaseSuccess(int index);

    //define setProductPrice function
    public native static void nativeSetProductPrice(int idx, String price);

    public native static void CallNativeError();

    //define back key function
    private static native void nativeBackKeyEvent();

    public native static void nativeDone();

    public native static void nativePause();

    public native static void nativeResume();

    public native String SignString();

    /***
     *  [web downLoad Error fix]
     *  getNum_Add getEmblem_Add 單筆加入
     *  getSlot_Unlock 單筆更新
     */
    public static int getNum_Count;
    /**
     * These values are read by ShowGetDataSuccess: getNum_Count against read_count, and getNum_Add
     * and getSlot_Unlock as the FixIAP arguments.
     */
    public static int getNum_Add;
    public static int getEmblem_Add;
    public static int getSlot_Unlock;
    public static int GetVersion;
    public static String GET_TYPE;
    public static String PACKAGE_NAME;
    public static String ANDROID_ID;
    public static String SERIAL_NUM;

    //define FixIAP function
    public native static void FixIAP(int getNumData, int getSlotData);

    /**
     * Sends message 6 to the Google service helper, then starts the XML runnable on its own
     * thread.
     */
    public static void GetDataFromServer() {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = 6;
        mGoogleService.sendMessage(msg);
        (new Thread(AdamoSun_FixIAP)).start();
    }

    /**
     * Applies the fix only when the local count is below the server count; for example, read_count
     * 0 and getNum_Count 1 call FixIAP and report message 2. Otherwise message 4 is sent.
     * read_count itself is not changed here.
     */
    public static void ShowGetDataSuccess() {
        if (read_count < getNum_Count) {
            FixIAP(getNum_Add, getSlot_Unlock);
            mGoogleService.HideProgressDialog();
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "Information Add Success!";
            mGoogleService.sendMessage(msg);
        } else {
            mGoogleService.HideProgressDialog();
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "Information had Added!";
            mGoogleService.sendMessage(msg);
        }
    }

    /**
     * Hides the progress dialog and reports message 3.
     */
    public static void DeviceNotMatch() {
        mGoogleService.HideProgressDialog();
        Message msg = new Message();
        msg.what = 3;
        msg.obj = "Device Not Match";
        mGoogleService.sendMessage(msg);
    }

    /**
     * The first call per process queries the purchase inventory and product prices; later calls do
     * nothing.
     */
    public static void MainMenuLoaded() {
        if (!isFirstTime) {
            isFirstTime = true;
            mGoogleService.QueryInventory();
            mGoogleService.GetProductPrice();
        }
    }

    /***
     * define PackageInfo
     */
    ApplicationInfo mApplicationInfo;

    /**
     * Picks a localized folder from the default country code, upper-cased. "TW" gives zh_TW.lproj,
     * and anything unlisted, such as "US", gives en.lproj. It passes that folder, the app's data
     * directory and the version name to the native side.
     */
    public void setApplicationInfo(Context context) {
        String obbPath = mApplicationInfo.dataDir;
        AssetManager am = getResources().getAssets();
        String ObbFilesTemp = "";

        String lang = Locale.getDefault().getCountry().toUpperCase();
        ecLogUtil.ecLogInfo(TAG,"System Language:"+lang);
        switch (lang){
            case "TW":
                ObbFilesTemp = "zh_TW.lproj";
                break;
            case "CN":
                ObbFilesTemp = "zh_CN.lproj";
                break;
            case "JP":
            case "JA":
                ObbFilesTemp = "ja.lproj";
                break;
            case "KR":
            case "KO":
                ObbFilesTemp = "ko.lproj";
                break;
            default:
                ObbFilesTemp = "en.lproj";
                break;
        }
        nativeSetPaths(context, am, ObbFilesTemp, obbPath, apkInfo.GetVersionName());
    }
    //interface implemented function
    public native static void nativeSetPaths(Context context, AssetManager am, String ObbFiles, String ObbPathTemp, String Version);

    /*** define Intent URL : website ***/
    public static void showWebsite(final String url) {
        // If no activity handles the view intent, the exception is caught and a toast is shown on
        // the UI thread.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            GetContext().startActivity(intent);
        } catch (Exception e) {
            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "Browser App not Found", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /***
     * sound function
     */
    // for background music
    private static ecMusic backgroundMusicPlayer;
    /**
     * The sound wrappers use players that onCreate creates, so calling them before onCreate throws
     * NullPointerException.
     */
    public static void preloadBackgroundMusic(String filePath) {
        backgroundMusicPlayer.preloadBackgroundMusic(filePath);
    }
    public static void playBackgroundMusic(boolean loop) {
        backgroundMusicPlayer.playBackgroundMusic(loop);
    }
    public static void stopBackgroundMusic(boolean isReleaseData) {
        backgroundMusicPlayer.stopBackgroundMusic();
    }
    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }
    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }
    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }
    public static void setBackgroundMusicVolume(float fVolume) {
        backgroundMusicPlayer.setBackgroundVolume(fVolume);
    }
    //for sound efeect
    private static ecSound soundPlayer;
    public static int playEffect(String filePath) {
        return soundPlayer.playEffect(filePath);
    }
    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }
    public static void setEffectsVolume(float fVolume) {
        soundPlayer.setEffectsVolume(fVolume);
    }
    public static void preloadEffect(String path) {
        soundPlayer.preloadEffect(path);
    }
    public static void unloadEffect(String path) {
        soundPlayer.unloadEffect(path);
    }
    public static void stopAllEffects() {
        soundPlayer.stopAllEffects();
    }
    /**
     * Ends both the music player and the effect player.
     */
    public static void end() {
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    //mailer function customer service
    public static void ecCustomerService() {
        // Delegates to the mail helper created in onCreate.
        mMailService.MailToService();
    }

    //define jni lib
    static {
        // Loads the native library when the class is first loaded, before any native method
        // declared here can be called.
        System.loadLibrary("pacific-war");
    }
    private static final String TAG = GGPActivity.class.getSimpleName();
}
