/*
 * Robolectric tests of the activity's start page and its Play, exit and promo images, and of the
 * game page and its banner. They also cover the wake lock, the back dialog, accelerometer
 * registration, recreation, and the order in which the interstitial units show. Before each test
 * the static page and game are reset, the log is cleared and a fresh activity is set up. Ads are
 * counted from log lines tagged AdsI that end in " show". GameSurfaceTest reuses touch and
 * adsShown for its own Play press and ad count.
 */
package brivilix.carracing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * No custom shadow is configured here, so the game view gets Robolectric's FakeSurfaceHolder,
 * reached through shadowOf(view).getFakeSurfaceHolder().
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startPage() {
        // page and game are static and would otherwise carry one test's game into the next.
        MainActivity.page = 0;
        MainActivity.game = null;
        ShadowLog.clear();
        // setup() runs create, start and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Only the press is sent, at y 0, with no release.
     */
    static void touch(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
    }

    /**
     * ShadowLog keeps entries until cleared, so the count covers everything logged since
     * startPage.
     */
    static long adsShown() {
        return ShadowLog.getLogsForTag("AdsI").stream().filter(log -> log.msg.endsWith(" show")).count();
    }

    private void play() {
        touch(activity.findViewById(R.id.imageView1), 0);
    }

    private static void accelerometer(MainActivity activity) {
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {-2, 5, 9}).build());
    }

    @Test
    public void startShowsTheStartPageWithItsAds() {
        assertEquals("Fix this position and touch Play", ((TextView) activity.findViewById(R.id.textView111)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility());
        LinearLayout mainLayout = activity.findViewById(R.id.mainLayout);
        // The banner is expected to be the last child of mainLayout.
        AdView banner = (AdView) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
        assertTrue(banner.getMinimumHeight() > 0);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Tearing the activity down is expected to hide the banner and release the wake lock it
        // held.
        controller.pause().stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void playOpensTheGameUnderATopBanner() {
        play();
        assertEquals(1, MainActivity.page);
        ViewGroup screen = (ViewGroup) MainActivity.game.getParent();
        // Index 1 of the game's parent is expected to be the banner, and opening the game shows
        // one interstitial.
        assertTrue(screen.getChildAt(1) instanceof AdView);
        assertEquals(1, adsShown());
    }

    @Test
    public void exitOnTheRightHalfEndsTheProcess() {
        View image = activity.findViewById(R.id.imageView1);
        SecurityManager securityManager = System.getSecurityManager();
        // A SecurityManager that permits everything but exit turns System.exit into a
        // SecurityException carrying the status, so the test JVM keeps running. The finally block
        // puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            touch(image, image.getWidth() - 1);
            // Thrown only if the touch returns. An AssertionError is not a SecurityException, so
            // it escapes the catch and fails the test.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(securityManager);
        }
    }

    @Test
    public void promoAndUrlOpenTheirPages() {
        touch(activity.findViewById(R.id.imageView2), 0);
        // The promo image opens a market page by its URI.
        assertEquals("market://details?id=com.example.promo", shadowOf(activity).getNextStartedActivity().getDataString());

        play();
        // startURLActivity is expected to send ACTION_VIEW with the URL and to set the page index
        // back to 0.
        MainActivity.game.startURLActivity("http://localhost/result");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/result", intent.getDataString());
        assertEquals(0, MainActivity.page);
    }

    @Test
    public void backAsksBeforeEndingTheProcess() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        // The click is handled through the main looper, so idle() lets the dismissal run before
        // the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        activity.onBackPressed();
        // The positive button is expected to kill the process, which ShadowProcess records
        // instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void shareResultGoesBackToTheStartPageAndPlaysANewGame() {
        play();
        GameSurface first = MainActivity.game;
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(first).getFakeSurfaceHolder();
        // The surface is created first, so the game is running when share_result stops it.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
        activity.share_result();
        // The start page takes the game's place, so its surface goes after the game has stopped.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceDestroyed(surface);
        assertEquals(0, MainActivity.page);
        // A reading after the page change must be handled without throwing; nothing else is
        // checked on it.
        accelerometer(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());

        play();
        assertEquals(1, MainActivity.page);
        assertNotSame(first, MainActivity.game);
        // The second game's parent holds only that game, so the first view was not left behind.
        assertEquals(1, ((ViewGroup) MainActivity.game.getParent()).getChildCount());
        accelerometer(activity);
    }

    @Test
    public void accelerometerIsHeardOnlyWhileResumed() {
        // Only create() runs here, so the accelerometer can be added to the shadow SensorManager
        // before resume registers the listener.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.start().resume();
        assertTrue(shadowOf(sensors).hasListener(controller.get()));
        // Pausing is expected to unregister the activity as a listener.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }

    @Test
    public void recreatedOnTheGamePageShowsTheSameGame() {
        play();
        GameSurface game = MainActivity.game;
        // The static game survives recreation and is expected to be reattached to the new
        // activity's content view.
        MainActivity recreated = controller.recreate().get();
        assertSame(game, MainActivity.game);
        assertSame(recreated.findViewById(android.R.id.content), game.getParent());
    }

    @Test
    public void interstitialsShowTheFirstLoadedUnitInOrder() {
        ShadowLog.clear();
        InterstitialAds ads = new InterstitialAds(activity);
        // Idling the main looper lets each unit's first load finish.
        shadowOf(Looper.getMainLooper()).idle();
        // The video unit showed itself once on its first load.
        assertEquals(1, ShadowLog.getLogsForTag("AdsI").stream().filter(log -> log.msg.equals("videoAd onAdOpened")).count());

        ads.show();
        ads.show();
        ads.show();
        ads.show();
        // Four calls are expected to give three show lines, one per unit in this order, with none
        // from the fourth call.
        String[] expected = {"videoAd show", "interstitialAd show", "defInterstitialAd show"};
        String[] shown = ShadowLog.getLogsForTag("AdsI").stream().map(log -> log.msg).filter(msg -> msg.endsWith(" show")).toArray(String[]::new);
        assertArrayEquals(expected, shown);

        // Closed units reload, so the video unit shows again.
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the closed units have reloaded, so this call shows again, making four
        // shows in all.
        ads.show();
        assertEquals(4, adsShown());
    }

    @Test
    public void aFailedUnitIsRequestedAgainOnceAndNeverShowsItself() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the device is offline for the loads requested next.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InterstitialAds ads = new InterstitialAds(activity);
        // Only the video unit's first load answers while offline.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Back online before the looper runs the remaining tasks.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idle();

        ads.show();
        shadowOf(Looper.getMainLooper()).idle();
        ads.show();
        ads.show();
        String[] shown = ShadowLog.getLogsForTag("AdsI").stream().map(log -> log.msg).filter(msg -> msg.endsWith(" show")).toArray(String[]::new);
        // Expected: the interstitial unit first, then the video unit once it has reloaded, then
        // the interstitial again. The video unit opened itself only on its first load and was
        // requested again exactly once.
        assertArrayEquals(new String[] {"interstitialAd show", "videoAd show", "interstitialAd show"}, shown);
        assertEquals(1, ShadowLog.getLogsForTag("AdsI").stream().filter(log -> log.msg.equals("videoAd onAdOpened")).count());
        assertEquals(1, ShadowLog.getLogsForTag("AdsI").stream().filter(log -> log.msg.equals("reload video")).count());
    }
}
