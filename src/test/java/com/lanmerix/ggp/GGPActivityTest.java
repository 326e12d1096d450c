/*
 * Robolectric tests that drive GGPActivity end to end. Each test resets the activity's statics,
 * launches it with or without the Play packages installed, and checks the effects through
 * Robolectric shadows and through the lines logged under the tag engine, where each native call is
 * expected to appear as text. The store is faked through IabHelper's static sPrices and sOwned,
 * which are emptied after each test. Work that reaches the engine from the GL thread or the
 * download thread is waited for with await.
 */
package com.lanmerix.ggp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmerix.ggp.util.IabHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Runs in the Robolectric sandbox, so the package manager, dialogs, toasts, media players and
 * sound pools are shadows the tests can inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class GGPActivityTest {
    /**
     * Set by launch; later lifecycle steps such as pause, resume, configuration change and destroy
     * go through it.
     */
    private ActivityController<GGPActivity> controller;
    private GGPActivity activity;

    @Before
    public void newProcess() {
        // GGPActivity's statics outlive an activity in the sandbox; each test starts as a new process.
        ReflectionHelpers.setStaticField(GGPActivity.class, "mGameViewWidth", 0);
        ReflectionHelpers.setStaticField(GGPActivity.class, "mGameViewHeight", 0);
        ReflectionHelpers.setStaticField(GGPActivity.class, "isFirstTime", false);
        // isGoogle, mGLView and read_count are cleared for the same reason, so no helper, view or
        // saved count from an earlier test answers here.
        GGPActivity.isGoogle = false;
        GGPActivity.mGLView = null;
        // read_count holds the count of the last applied fix, as ecGoogleService sets it; zero
        // here, as in a fresh process.
        GGPActivity.read_count = 0;
        // Fixes the Android ID to a1, which the launch test expects in SetMacAddress and the mail
        // test in the body.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // With the default density these dp equal pixels, which gives the 900x300 measure the
        // launch test traces.
        RuntimeEnvironment.setQualifiers("w900dp-h300dp");
    }

    @After
    public void emptyStore() {
        // The fake store's prices and owned items are static, so they are emptied after every test
        // rather than carried into the next one.
        IabHelper.sPrices.clear();
        IabHelper.sOwned.clear();
    }

    /**
     * Registers a package with the shadow package manager, optionally with signatures, so the
     * activity's package queries find it.
     */
    private static void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The two packages are installed before setup, which runs create through resume at once,
     * because the launch already decides whether billing is set up.
     */
    private void launch(boolean withPlay) {
        if (withPlay) {
            install("com.google.android.gms");
            install("com.android.vending");
        }
        controller = Robolectric.buildActivity(GGPActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Messages logged under the tag engine, in the order they were logged; the tests read native
     * calls back from them as text such as nativeResize 533 300.
     */
    private static List<String> engineLog() {
        return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    // GL-thread and download-thread work reaches the engine late: idle the main looper until it has.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper each
        // round so posted work runs; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until this exact line is in the engine log, wherever it falls in the order.
     */
    private static void awaitEngine(String line) throws InterruptedException {
        await(() -> engineLog().contains(line));
    }

    @Test
    public void launchAddsTheGameViewAtTheMeasuredSizeCutTo16by9AndTellsTheEngine() throws Exception {
        launch(false);
        RelativeLayout layout = activity.findViewById(R.id.mainLayout);
        assertTrue(layout.getChildAt(0) instanceof ecGLSurfaceView);
        // 900x300 measured: the width is cut to 300 * 16 / 9
        assertEquals(533, layout.getChildAt(0).getLayoutParams().width);
        assertEquals(300, layout.getChildAt(0).getLayoutParams().height);
        String dataDir = activity.getApplicationInfo().dataDir;
        // The default English locale gives the en.lproj folder, and the second field is the app's
        // own data directory.
        assertTrue(engineLog().contains("nativeSetPaths en.lproj " + dataDir + " 1.0"));
        assertTrue(engineLog().contains("SetMacAddress a1"));
        // Checks only that something was logged under ecPromotion during the launch.
        assertFalse(ShadowLog.getLogsForTag("ecPromotion").isEmpty());
    }

    @Test
    public void belowApi28APortraitMeasureTakesTheLongerSideAsWidthAndEachCountryItsFolder() throws Exception {
        // A portrait measure of 300x900: below API 28 the longer side becomes the width, so it
        // becomes 900x300 and is cut to 533x300 just as in landscape.
        RuntimeEnvironment.setQualifiers("w300dp-h900dp");
        // SDK_INT is forced to 27 only around the launch and set back to 35 in finally, so the
        // rest of the test runs at the usual level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            launch(false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(533, GGPActivity.GetViewWidth());
        assertEquals(300, GGPActivity.GetViewHeight());
        // The default locale is saved so finally can put it back; otherwise Locale.setDefault
        // would carry over into later tests.
        Locale english = Locale.getDefault();
        String[][] folders = {{"TW", "zh_TW.lproj"}, {"CN", "zh_CN.lproj"}, {"JP", "ja.lproj"}, {"KR", "ko.lproj"}};
        try {
            for (String[] folder : folders) {
                // The language is xx in every case, so only the country changes between the four
                // expected folders.
                Locale.setDefault(new Locale("xx", folder[0]));
                // Calling setApplicationInfo again logs a fresh nativeSetPaths line, and only the
                // newest line is checked.
                activity.setApplicationInfo(activity);
                assertTrue(engineLog().get(engineLog().size() - 1).startsWith("nativeSetPaths " + folder[1]));
            }
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void withoutPlayTheLaunchComplainsAndBillingCallsDoNothing() {
        launch(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cannot Connect Google Play Market!", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // No helper was kept, so the purchase and the main-menu restore below return early and no
        // purchase activity is started.
        assertNull(GGPActivity.mGoogleService.getIabHelper());
        GGPActivity.InAppPurchase(3);
        GGPActivity.MainMenuLoaded();
        // getNextStartedActivityForResult returns null when nothing was started for a result,
        // which is how the test detects that nothing happened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withPlayBillingIsSetUp() {
        launch(true);
        // With Play the helper stays set, so the setup did not fail, and no complaint dialog was
        // shown.
        assertNotNull(GGPActivity.mGoogleService.getIabHelper());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void barsAreHiddenOnFocusAndAgainThreeSecondsAfterTheyShow() {
        launch(false);
        View decor = activity.getWindow().getDecorView();
        // Window focus sets the immersive sticky flag on the decor view.
        controller.windowFocusChanged(true);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Clearing the flags and dispatching the change imitates the bars coming back into view.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        // idleMainLooper advances the virtual clock, so the hide that is delayed by three seconds
        // runs without real waiting.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void whenTheNavigationBarTakesSpaceOnlyTheStatusBarIsHidden() {
        // the measured 900x300 is not the real display size here, so translucent navigation is dropped
        RuntimeEnvironment.setQualifiers("w300dp-h900dp");
        launch(false);
        controller.windowFocusChanged(true);
        // Exactly FULLSCREEN: no flag to hide navigation and no immersive flag is set in this
        // case.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void touchesReachTheEngineOnTheGlThread() throws Exception {
        launch(false);
        // The MotionEvent actions are DOWN 0, UP 1 and MOVE 2; an engine line prints the action,
        // x, y and a first flag, which is 1 here only for the DOWN.
        GGPActivity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        GGPActivity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
        // OUTSIDE is reported as an UP
        GGPActivity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 12, 22, 0));
        // The events run on the GL thread, so the last one is awaited first; then the log order of
        // the first two is compared.
        awaitEngine("nativeOnTouch 1 12.0 22.0 0");
        List<String> log = engineLog();
        assertTrue(log.indexOf("nativeOnTouch 0 10.0 20.0 1") < log.indexOf("nativeOnTouch 2 11.0 21.0 0"));
    }

    @Test
    public void framesReachTheEngineAndDrawOnlyWhileRunning() {
        launch(false);
        // The renderer callbacks are called directly with null GL objects, since ecRenderer never
        // reads them.
        ecRenderer renderer = GGPActivity.mGLView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 533, 300);
        renderer.onDrawFrame(null);
        // With isAppRunning cleared the second draw renders nothing, so exactly one nativeRender
        // is logged; the flag is then set back.
        ecRenderer.isAppRunning = false;
        renderer.onDrawFrame(null);
        ecRenderer.isAppRunning = true;
        assertTrue(engineLog().containsAll(List.of("nativeInit", "nativeResize 533 300")));
        assertEquals(1, engineLog().stream().filter("nativeRender"::equals).count());
    }

    @Test
    public void backKeyGoesToTheEngineAndLongPressesAreConsumed() throws Exception {
        launch(false);
        // Back is consumed at once but reaches the engine on another thread, hence the wait.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        awaitEngine("nativeBackKeyEvent");
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // A plain volume press is left to the system and returns false, while the same key flagged
        // as a long press is consumed and returns true; neither finishes the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.changeFlags(volume, KeyEvent.FLAG_LONG_PRESS)));
        assertFalse(activity.isFinishing());
    }

    private static MediaPlayer preloadedMusic() {
        // Gives the shadow player a 60 s duration and no preparation delay for this path, so
        // prepare succeeds without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/bg.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        GGPActivity.preloadBackgroundMusic("/music/bg.mp3");
        // Reaches into the static music wrapper and its private player field so the tests can
        // check the MediaPlayer itself.
        Object music = ReflectionHelpers.getStaticField(GGPActivity.class, "backgroundMusicPlayer");
        return ReflectionHelpers.getField(music, "mBackgroundMediaPlayer");
    }

    @Test
    public void pauseAndResumeReachMusicAndEngine() throws Exception {
        launch(false);
        MediaPlayer player = preloadedMusic();
        GGPActivity.playBackgroundMusic(true);
        // Pausing clears isAppRunning and pauses the playing music, and resuming restores both;
        // each step also reaches the engine on another thread.
        controller.pause();
        assertFalse(ecRenderer.isAppRunning);
        assertFalse(player.isPlaying());
        awaitEngine("nativePause");
        controller.resume();
        assertTrue(ecRenderer.isAppRunning);
        assertTrue(player.isPlaying());
        awaitEngine("nativeResume");
    }

    private void buy(int idx, int resultCode) {
        // The purchase flow starts an activity for a result; the ITEM_ID extra of its intent is
        // echoed back as the purchase data to fake the store's reply.
        GGPActivity.InAppPurchase(idx);
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent paid = new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, buy.getStringExtra("ITEM_ID"));
        // receiveResult calls the activity's onActivityResult for this request with the chosen
        // result code.
        shadowOf(activity).receiveResult(buy, resultCode, paid);
    }

    @Test
    public void aPaidPurchaseIsConsumedAndReachesTheEngine() throws Exception {
        launch(true);
        buy(3, Activity.RESULT_OK);
        // Index 3 stands for ggp_item_3; the consume step reports that same index to the engine,
        // and consuming it leaves the owned set empty.
        awaitEngine("PurchaseSuccess 3");
        assertTrue(IabHelper.sOwned.isEmpty());
    }

    @Test
    public void aCancelledPurchaseIsToldToUserAndEngineAndOtherIndexesAreIgnored() throws Exception {
        launch(true);
        // A cancelled result fails the purchase: the complaint alert mentions the failure and
        // CallNativeError is queued on the GL thread.
        buy(5, Activity.RESULT_CANCELED);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("failed"));
        awaitEngine("CallNativeError");
        // 7 is one past the last of the seven SKUs and -1 is below the first; neither one starts a
        // purchase activity.
        GGPActivity.InAppPurchase(7);
        GGPActivity.InAppPurchase(-1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theFirstMainMenuRestoresPurchasesAndSendsPrices() throws Exception {
        launch(true);
        // Prices exist only for indexes 1 and 4, so exactly those two price lines are expected and
        // the other SKUs send none.
        IabHelper.sPrices.put("ggp_item_1", "$0.99");
        IabHelper.sPrices.put("ggp_item_4", "$4.99");
        // An item that is owned but not consumed is consumed and reported like a new purchase,
        // which gives PurchaseSuccess 2.
        IabHelper.sOwned.add("ggp_item_2");
        GGPActivity.MainMenuLoaded();
        // The price lines are checked at once without waiting, while the restore's report is
        // awaited.
        assertTrue(engineLog().containsAll(List.of("nativeSetProductPrice 1 $0.99", "nativeSetProductPrice 4 $4.99")));
        awaitEngine("PurchaseSuccess 2");
        // a second main menu asks the store nothing: an owned item stays unconsumed
        IabHelper.sOwned.add("ggp_item_6");
        GGPActivity.MainMenuLoaded();
        assertTrue(IabHelper.sOwned.contains("ggp_item_6"));
    }

    @Test
    public void aFixFromTheFixServiceIsAppliedOnceAndOnlyForItsDevice() throws Exception {
        // A local HTTP server on a free port serves the stub XML for every path, and the
        // fixservice.url property is set to its address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] xml = Files.readAllBytes(Paths.get("stubs/fixservice/Service/fixiap_ggp.xml"));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        System.setProperty("fixservice.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fixiap_ggp.xml");
        try {
            launch(true);
            GGPActivity.GetDataFromServer();
            shadowOf(Looper.getMainLooper()).idle();
            // After the looper idles, the latest dialog must be the progress dialog
            // ecGoogleService shows while the download runs.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            await(() -> "Information Add Success!".equals(ShadowToast.getTextOfLatestToast()));
            // The stub entry for ID a1 is applied once: one FixIAP line, the dialog dismissed from
            // the download thread, and its count 2 saved as num_count.
            assertTrue(engineLog().contains("FixIAP 500 3"));
            assertFalse(progress.isShowing());
            assertEquals(2, activity.getPreferences(0).getInt("num_count", 0));

            // A second download of the same entry must only show a toast and add no FixIAP line.
            GGPActivity.GetDataFromServer();
            await(() -> "Information had Added!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, engineLog().stream().filter(line -> line.startsWith("FixIAP")).count());

            // With a different Android ID the same entry no longer matches the device.
            GGPActivity.ANDROID_ID = "c3";
            GGPActivity.GetDataFromServer();
            await(() -> "Device Not Match".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop(0);
            System.clearProperty("fixservice.url");
        }
    }

    @Test
    public void customerServiceMailCarriesTheDeviceDetails() {
        launch(false);
        GGPActivity.ecCustomerService();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("GGP Customer Service", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The ID in the body is the a1 that newProcess set.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android ID: a1"));
    }

    @Test
    public void aWebPageOpensInTheBrowserOrTellsThereIsNone() {
        launch(false);
        GGPActivity.showWebsite("https://www.fixservice.example/");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.fixservice.example/", view.getDataString());
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // second call shows the toast for a missing browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GGPActivity.showWebsite("https://www.fixservice.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Browser App not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundMusicPlaysPausesResumesAndStops() {
        launch(false);
        MediaPlayer player = preloadedMusic();
        // Resuming before any pause does nothing, since only a pause sets the flag that resume
        // needs.
        GGPActivity.resumeBackgroundMusic();
        assertFalse(player.isPlaying());
        GGPActivity.playBackgroundMusic(true);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        GGPActivity.pauseBackgroundMusic();
        assertFalse(player.isPlaying());
        GGPActivity.resumeBackgroundMusic();
        assertTrue(player.isPlaying());
        // Stopping clears the pause flag, so the resume that follows stays silent.
        GGPActivity.stopBackgroundMusic(false);
        GGPActivity.resumeBackgroundMusic();
        assertFalse(player.isPlaying());
        // 1.5 is clamped to 1.0, which also reaches the player's left channel; -1 is clamped to 0.
        GGPActivity.setBackgroundMusicVolume(1.5f);
        assertEquals(1.0f, GGPActivity.getBackgroundMusicVolume(), 0);
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0);
        GGPActivity.setBackgroundMusicVolume(-1f);
        assertEquals(0.0f, GGPActivity.getBackgroundMusicVolume(), 0);
    }

    @Test
    public void effectsPlayAtTheEffectsVolumeAndEndReleasesBothPlayers() {
        launch(false);
        MediaPlayer music = preloadedMusic();
        // Reads the private SoundPool of the static effects wrapper so its playbacks can be
        // inspected through the shadow.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(GGPActivity.class, "soundPlayer"), "mSoundPool");
        GGPActivity.setEffectsVolume(0.25f);
        GGPActivity.preloadEffect("/sfx/hit.wav");
        GGPActivity.playEffect("/sfx/hit.wav");
        // After unload the path is no longer mapped, so the second play loads it again; the shadow
        // counts both plays under the same path.
        GGPActivity.unloadEffect("/sfx/hit.wav");
        GGPActivity.playEffect("/sfx/hit.wav");
        List<org.robolectric.shadows.ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks("/sfx/hit.wav");
        assertEquals(2, plays.size());
        // The second play also uses the 0.25 volume that was set before either load.
        assertEquals(0.25f, plays.get(1).leftVolume, 0);
        GGPActivity.stopAllEffects();
        // end releases the music player, which the shadow reports as the END state.
        GGPActivity.end();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void exitFinishesAndDestroyReleasesBillingAndTellsTheEngine() throws Exception {
        launch(true);
        // JavaExit finishes the activity and clears isAppRunning before any destroy step runs.
        GGPActivity.JavaExit();
        assertTrue(activity.isFinishing());
        assertFalse(ecRenderer.isAppRunning);
        // onDestroy ends with System.exit(0), which would end the test JVM: refuse it here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.pause().stop().destroy();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The helper is gone after destroy, since ecGoogleService.onDestroy disposes of it and
        // sets it to null.
        assertNull(GGPActivity.mGoogleService.getIabHelper());
        awaitEngine("nativeDone");
    }

    @Test
    public void packageQueriesAskThePackageManager() throws Exception {
        launch(false);
        // A certificate in base64 DER form, installed below as the package's only signature.
        byte[] der = Base64.getDecoder().decode("MIIBbDCCAROgAwIBAgIUXSGHD6BjZVdWZoDHRrcUS7tsAO4wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTgwMDA3MzdaFw0zNjEyMTUwMDA3MzdaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARn1x706d0ZNrhnPfR/ktCPWr8xXh+M2iU2dIqkVSp1Kn4dJEjc1urooYWp0wdBiBaOF5ld/9l+tEOEJfTdlHOFo1MwUTAdBgNVHQ4EFgQUVe34A/hizEFWjEBloxQJZpIsclEwHwYDVR0jBBgwFoAUVe34A/hizEFWjEBloxQJZpIsclEwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiAI/wSBOAgESjDWChINV1LOPYR76wjgzvQYvTjpRLXXOwIgYI5mX3MRtWXNljcxzfcm+VG9U1ZvM3AYgmpUITjR9r4=");
        install("com.example.signed", new Signature(der));
        // isInstall is true only for a package the package manager knows.
        assertTrue(activity.apkInfo.isInstall("com.example.signed", "Signed"));
        assertFalse(activity.apkInfo.isInstall("com.example.missing", "Missing"));
        // The expected value is the toString of the certificate's public key, parsed here the same
        // way; a package that is not installed gives null.
        String key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey().toString();
        assertEquals(key, activity.apkInfo.getSingInfo("com.example.signed"));
        assertNull(activity.apkInfo.getSingInfo("com.example.missing"));
        assertEquals("1.0", activity.apkInfo.GetVersionName());
    }

    @Test
    public void orientationChangesAreLogged() {
        launch(false);
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        assertTrue(ShadowLog.getLogsForTag("GGPActivity").stream().anyMatch(item -> item.msg.equals("ORIENTATION_PORTRAIT")));
    }
}
