/*
 * Drives MainActivity under Robolectric against a local server that is started before each test
 * and stopped after it. The tests cover the drawer rows, the dark and live backgrounds, the
 * lock-screen service and its overlay, the ongoing notification, the order of back-key handling,
 * the exit dialogs, the launch-counted pro and news prompts, ad retries and the auto-start
 * warning. Screens are started through relaunch(), which destroys the controller held in running
 * before building the next, and tearDown destroys the last one. Static state that outlives an
 * activity (the default EventBus, the library's exit flag and the three cached banner views) is
 * reset in setUp before any launch. Each interaction is a click followed by idling the main
 * looper, with frames() added where a view only moves while drawn.
 */
package com.ralbevik.weatherapps2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.ralbevik.weatherapps2019.activities.MyLocationActivity;
import com.ralbevik.weatherapps2019.activities.radar.RadarActivity;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.fragments.WeatherPageFragment;
import com.ralbevik.weatherapps2019.models.LiveBackgroundRes;
import com.ralbevik.weatherapps2019.news.NewsHelper;
import com.ralbevik.weatherapps2019.service.OngoingNotificationService;
import com.ralbevik.weatherapps2019.service.ServiceLockScreen;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.weather.WeatherType;
import com.tohsoft.lib.AppLib;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The drawer, lock screen, back and exit, pro and news prompts, ads,
 * backgrounds, ongoing notification; and the pro counter, news limit and auto-start rules. The
 * pager and drawer slide only while drawn, so frames() draws the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerLockExitAndPromptsTest {
    /**
     * Preference key of the launch counter that the pro prompt reads; tests write it directly to
     * jump straight to the launches where the prompt should or should not appear.
     */
    private static final String PRO_COUNT = "GET_PRO_APP_VERSION";
    /**
     * Local HTTP server the app's requests reach during a test.
     */
    private StubServer server;
    private Application app;
    /**
     * Controller of the latest MainActivity built by relaunch(); both the next relaunch() and
     * tearDown pause, stop and destroy it.
     */
    private ActivityController<MainActivity> running;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // A fresh bus, so screens left by earlier tests are not recreated too
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Clears the library's exit-confirmed flag so every test starts with it false.
        AppLib.setExitConfirmed(false);
        // These banner views are static, so without nulling them assertLastTry could read views
        // left by an earlier test's activity instead of this launch's.
        WeatherType.bannerAdView = null;
        WeatherType.pageBannerAdView = null;
        WeatherType.exitBannerAdView = null;
    }

    @After
    public void tearDown() {
        // Destroys the last activity of the test so its receivers and services stop before the
        // next test builds a new one.
        running.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void drawerOpensFromTheMenuIconAndItsRowsDoTheirJobs() {
        // Opens the drawer from the toolbar's navigation icon. The home row closes the drawer,
        // returns the pager from item 2 to item 1 (the first real page) and titles it with the
        // current address. The units dialog closes on its done button without finishing the
        // activity. The radar and my-locations rows start their screens for a result, with request
        // codes 888 and 110.
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        tapMenu(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        pager.setCurrentItem(2);
        tap(activity, R.id.tv_drawer_home);
        // The drawer's close slides only on draw, so isDrawerOpen would still be true without
        // these frames.
        frames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(currentAddress(activity), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        tapMenu(activity);
        tap(activity, R.id.tv_drawer_units);
        showingDialog().findViewById(R.id.btn_done).performClick();
        frames(activity);
        assertNull(showingDialog());
        assertFalse(activity.isFinishing());

        // performClick runs the row's listener whatever the drawer's state, so the drawer is not
        // reopened here.
        tap(activity, R.id.tv_drawer_radar);
        assertStarted(activity, RadarActivity.class, 888);
        tap(activity, R.id.tv_drawer_my_locations);
        assertStarted(activity, MyLocationActivity.class, 110);
    }

    @Test
    public void darkBackgroundCoversTheMainAndDetailScreensWhileOn() {
        // Turning the dark-background switch on makes iv_dark_background visible, and it stays
        // visible over the daily detail screen. Turning it off hides it on both screens.
        MainActivity activity = launch();
        View dark = activity.findViewById(R.id.iv_dark_background);
        tapMenu(activity);
        tap(activity, R.id.sw_drawer_dark_background);
        assertEquals(View.VISIBLE, dark.getVisibility());
        openDailyList(activity);
        assertEquals(View.VISIBLE, dark.getVisibility());

        // Pops the daily detail fragment so that the second toggle, like the first, is made from
        // the main screen.
        activity.onBackPressed();
        tapMenu(activity);
        tap(activity, R.id.sw_drawer_dark_background);
        assertEquals(View.GONE, dark.getVisibility());
        openDailyList(activity);
        assertEquals(View.GONE, dark.getVisibility());
    }

    @Test
    public void lockIconTurnsTheLockScreenOnAndItsDialogTurnsItOff() {
        // The shadow reports that overlays are allowed, so the lock icon starts ServiceLockScreen
        // directly instead of asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        // Startup records services of its own; emptying those queues makes the next
        // getNextStartedService and getNextStoppedService calls return what the tap caused.
        drainServices();
        tap(activity, R.id.ll_lock_home);
        assertEquals(activity.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(lockSwitch(activity).isChecked());

        tap(activity, R.id.ll_lock_home);
        // Turning the lock off goes through a confirmation dialog, and confirm() presses its
        // positive button.
        confirm();
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(lockSwitch(activity).isChecked());
        // The off path must also clear the stored KEY_LOCK_SCREEN flag, not just the switch.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
    }

    @Test
    public void withoutOverlayPermissionTheLockIsAskedForAndARefusalLeavesItOff() {
        // With no overlay permission granted, the lock icon opens the overlay-permission settings
        // for result 1102 instead of starting the service. A cancelled result starts no service
        // and leaves the stored flag false.
        MainActivity activity = launch();
        drainServices();
        tap(activity, R.id.ll_lock_home);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(1102, request.requestCode);
        // receiveResult finds the pending request by this intent and delivers RESULT_CANCELED to
        // the activity's onActivityResult under code 1102.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
    }

    @Test
    public void lockOverlayAppearsWhenTheScreenTurnsOnAndCanBeClosedOrTurnedOff() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        drainServices();
        tap(activity, R.id.ll_lock_home);
        // Robolectric records a started service without running it, so the service is built from
        // the recorded intent and given one start command (flags 0, startId 1).
        ServiceLockScreen service = Robolectric.buildService(ServiceLockScreen.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service shows its overlay in response to ACTION_SCREEN_ON; screenOn() idles the
        // looper so the broadcast receiver runs.
        screenOn();
        TextView weather = overlay(service).findViewById(R.id.tv_lock_weather);
        // The overlay's weather text starts with the current address followed by a newline.
        assertTrue(weather.getText().toString().startsWith(currentAddress(activity) + "\n"));
        overlay(service).findViewById(R.id.btn_lock_close).performClick();
        // overlay() returns null once the topmost window no longer has the close button, so null
        // here means the close button removed the overlay.
        assertNull(overlay(service));

        screenOn();
        overlay(service).findViewById(R.id.btn_lock_turn_off).performClick();
        // The turn-off button's work is posted, so the service stops itself and the drawer switch
        // clears only after this idle.
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(lockSwitch(activity).isChecked());
    }

    @Test
    public void liveBackgroundPlaysTheClipAndColourOfThePagesWeatherAfterTheRecreate() {
        MainActivity first = launch();
        tapMenu(first);
        tap(first, R.id.sw_drawer_live_background);
        MainActivity activity = MainActivity.instance;
        VideoView video = activity.findViewById(R.id.videoViewHome);
        TestSupport.waitUntil(() -> shadowOf(video).getVideoURIString() != null, 10000, 100);

        String icon = ApplicationModules.getInstants().getWeatherData(activity, currentAddress(activity)).getCurrently().getIcon();
        LiveBackgroundRes expected = WeatherUtils.getLiveBackgroundRes(icon, activity);
        assertEquals("android.resource://" + activity.getPackageName() + "/" + expected.getVideoBackgroundRes(),
                shadowOf(video).getVideoURIString());
        View videoLayout = activity.findViewById(R.id.rll_video);
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(expected.getColorBackgroundRes(), ((ColorDrawable) videoLayout.getBackground()).getColor());
    }

    @Test
    public void ongoingNotificationShowsTheCurrentAddresssTemperatureWhileOn() {
        MainActivity activity = launch();
        String temperature = ((TextView) onPage(activity, R.id.tv_page_temperature)).getText().toString();
        // Empties the service queues left by startup, so the next recorded start is the one made
        // by the drawer switch.
        drainServices();
        tapMenu(activity);
        tap(activity, R.id.sw_drawer_ongoing_notification);
        ServiceController<OngoingNotificationService> service = Robolectric.buildService(OngoingNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(currentAddress(activity), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(temperature));

        tap(activity, R.id.sw_drawer_ongoing_notification);
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop request, so destroy() is called here to run the
        // service's onDestroy, after which no notification remains.
        service.destroy();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void backClosesTheDetailScreenThenTheDrawerThenAsksToExit() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        openDailyList(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());

        tapMenu(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Startup prompts such as pro or news may still be showing; dismissing them first means
        // the null check below is about what back did.
        closeDialogs();
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(showingDialog());

        activity.onBackPressed();
        // While online, the exit prompt is the library's platform AlertDialog, not the support
        // AlertDialog that appears in the offline test.
        android.app.AlertDialog libraryDialog = (android.app.AlertDialog) showingDialog();
        assertFalse(activity.isFinishing());
        libraryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing happens in a delayed post, so 300 ms of looper time pass before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheOwnExitDialogsNeverShowAgainMakesTheNextBackExitAtOnce() {
        // No active network is set before relaunch(), so the activity sees it is offline from its
        // first launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        relaunch();
        MainActivity activity = running.get();
        closeDialogs();

        activity.onBackPressed();
        AlertDialog exitDialog = (AlertDialog) showingDialog();
        ((CheckBox) exitDialog.findViewById(R.id.cb_never_show_again)).performClick();
        exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(showingDialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proPromptOnLaunch3ThenEveryFifthUntilOneOfItsButtons() {
        assertNull(relaunch());
        assertNull(relaunch());
        relaunch().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(relaunch());
        // The launch count is a setting: moved on to skip launches
        SharedPreference.setInt(app, PRO_COUNT, 9);
        relaunch().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName() + ".pro", shadowOf(app).getNextStartedActivity().getDataString());
        SharedPreference.setInt(app, PRO_COUNT, 14);
        assertNull(relaunch());
        assertEquals(14, (int) SharedPreference.getInt(app, PRO_COUNT, 0));

        SharedPreference.setBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false);
        relaunch().getActionButton(DialogAction.NEUTRAL).performClick();
        SharedPreference.setInt(app, PRO_COUNT, 19);
        assertNull(relaunch());
    }

    @Test
    public void newsDialogIsAskedTwiceThenItsSecondCancelSwitchesNewsOff() {
        for (int launch = 1; launch <= 2; launch++) {
            relaunch();
            dialogSaying(R.string.lbl_today_weather_news).getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(NewsHelper.isNewsEnabled(app));
        }
        relaunch();
        assertNull(dialogSaying(R.string.lbl_today_weather_news));
        assertFalse(NewsHelper.isNewsEnabled(app));
    }

    @Test
    public void adsThatNeverFillEndTheSplashEarlyAndLeaveTheGiftIconHidden() {
        relaunch();
        MainActivity activity = running.get();
        // The splash ended within 2 s of its 7 s (the loading overlay goes when it ends)
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
        assertNull(ReflectionHelpers.getField(activity, "interstitialAd"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertLastTry(WeatherType.bannerAdView, R.string.banner_ads_retry_2);
        assertLastTry(WeatherType.pageBannerAdView, R.string.banner_medium_ads_page_retry_2);
        assertLastTry(WeatherType.exitBannerAdView, R.string.banner_medium_exit_dialog_retry_2);
        tap(activity, R.id.iv_gift_home);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_gift_home).getVisibility());
        for (String counter : new String[]{"interstitialRetryCount", "bannerRetryCount", "bannerPageRetryCount",
                "exitBannerRetryCount", "giftRetryCount"}) {
            // The counter name is passed as the assertion message so a failure names the field.
            assertEquals(counter, 0, (int) ReflectionHelpers.getField(activity, counter));
        }
    }

    @Test
    public void autoStartWarningShowsInTheToolbarWhereTheMakersScreenExistsElseInTheDrawerUntilConfirmed() {
        ShadowSettings.setCanDrawOverlays(true);
        tap(launch(), R.id.ll_lock_home);
        assertEquals(View.GONE, running.get().findViewById(R.id.iv_warning_auto_start_manager).getVisibility());
        assertEquals(View.VISIBLE, running.get().findViewById(R.id.ll_auto_start_manager).getVisibility());

        // Adding this component to the shadow package manager makes the activity's lookup of the
        // screen succeed.
        ComponentName makerScreen = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(makerScreen);
        // The lock setting from the first launch persists, so the first tap below turns it off
        // through the confirm dialog and the second turns it on again.
        MainActivity activity = launch();
        View warning = activity.findViewById(R.id.iv_warning_auto_start_manager);
        assertEquals(View.VISIBLE, warning.getVisibility());
        tap(activity, R.id.ll_lock_home);
        confirm();
        assertEquals(View.GONE, warning.getVisibility());
        tap(activity, R.id.ll_lock_home);
        assertEquals(View.VISIBLE, warning.getVisibility());

        warning.performClick();
        ((MaterialDialog) showingDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(makerScreen, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(View.GONE, launch().findViewById(R.id.iv_warning_auto_start_manager).getVisibility());
    }

    /** relaunch(), then waits until the current location's weather is stored. */
    private MainActivity launch() {
        relaunch();
        MainActivity activity = running.get();
        TestSupport.waitUntil(() -> ApplicationModules.getCurrentAddress(activity) != null
                && ApplicationModules.getInstants().getWeatherData(activity, currentAddress(activity)) != null, 20000, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frames(activity);
        return activity;
    }

    /** Starts the app (closing the one before) past the splash; the pro prompt it shows, or null. */
    private MaterialDialog relaunch() {
        if (running != null) {
            running.pause().stop().destroy();
        }
        // Clears the recorded dialogs so that dialogSaying and showingDialog see only this
        // launch's dialogs.
        ShadowDialog.reset();
        running = Robolectric.buildActivity(MainActivity.class).setup();
        // Two seconds of looper clock run the delayed tasks posted during startup, including the
        // pro prompt check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dialogSaying(R.string.lbl_get_pro_version_title);
    }

    private static String currentAddress(MainActivity activity) {
        return ApplicationModules.getCurrentAddress(activity).getFormatted_address();
    }

    /**
     * Runs 30 steps of 16 ms (480 ms of clock), drawing the decor view after each step so that
     * animations driven by draw calls advance. The 1×1 bitmap only gives the draw a target.
     */
    private static void frames(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Finds the navigation icon by type, clicking each ImageButton child of the toolbar, then
     * draws frames so the drawer finishes opening.
     */
    private static void tapMenu(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(activity);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The view with this id on the page the pager shows. */
    private static View onPage(MainActivity activity, int id) {
        // The visible page is the WeatherPageFragment whose user-visible hint is true; if no
        // fragment matches, the result is null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherPageFragment && fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    private static void openDailyList(MainActivity activity) {
        // A click on the page's daily label pushes exactly one fragment onto the back stack.
        onPage(activity, R.id.tv_page_daily).performClick();
        frames(activity);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog showingDialog() {
        // ShadowDialog keeps reporting the latest dialog after it is dismissed, so only a dialog
        // still showing is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The showing dialog with this title or text, or null. */
    private MaterialDialog dialogSaying(int text) {
        // Matches the resource string against the title or the content text, and returns the first
        // showing match in the order the dialogs were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog) {
                MaterialDialog shown = (MaterialDialog) dialog;
                if (app.getString(text).equals(shown.getTitleView().getText().toString())
                        || app.getString(text).equals(shown.getContentView().getText().toString())) {
                    return shown;
                }
            }
        }
        return null;
    }

    private static void closeDialogs() {
        // Dismisses every recorded dialog; calling dismiss on one that has already closed does
        // nothing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle();
    }

    private static void confirm() {
        ((AlertDialog) showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertStarted(MainActivity activity, Class<?> screen, int requestCode) {
        // Reads the next recorded startActivityForResult and checks both the target class and the
        // request code.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    private void assertLastTry(AdView banner, int adUnitId) {
        // The ad unit is read from the AdView's private field, because it shows which retry loaded
        // last.
        assertEquals(app.getString(adUnitId), ReflectionHelpers.getField(banner, "adUnitId"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static Switch lockSwitch(MainActivity activity) {
        return activity.findViewById(R.id.sw_drawer_lock_screen);
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }

    /** The lock screen's overlay window, or null. */
    private static View overlay(ServiceLockScreen service) {
        // The lock overlay is taken to be the last window added to the service's window manager,
        // and it is recognised by its close button.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View last = windows.get(windows.size() - 1);
        return last.findViewById(R.id.btn_lock_close) != null ? last : null;
    }

    private void drainServices() {
        // Each call pops one recorded entry. Because of ||, stops are polled only once the start
        // queue is empty, and the loop ends when both queues are empty.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
        }
    }
}
