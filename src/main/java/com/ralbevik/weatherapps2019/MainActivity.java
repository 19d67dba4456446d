/*
 * Runs the home screen: a pager of saved weather addresses with an ad page kept last, a navigation
 * drawer, a toolbar title, a lock-screen toggle and either a static or a live-video background.
 * onCreate registers five broadcast receivers and an EventBus subscription, which onDestroy
 * removes, then builds the views in initViews and starts a splash countdown. The countdown waits
 * for the opening interstitial before refreshLocationState checks network, permission and GPS and
 * starts LocationService. Location results come back as a broadcast from that service or through
 * onLocationSuccess and onLocationError for the IP lookup, and each path refills the address list,
 * moves the ad page to the end and rebuilds or refreshes the pager. Back presses pop detail
 * fragments, close the drawer, or end in an exit ad, an exit dialog or a library exit dialog.
 */
package com.ralbevik.weatherapps2019;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbevik.weatherapps2019.activities.BaseActivity;
import com.ralbevik.weatherapps2019.activities.MyLocationActivity;
import com.ralbevik.weatherapps2019.activities.radar.RadarActivity;
import com.ralbevik.weatherapps2019.adapters.WeatherPagerAdapter;
import com.ralbevik.weatherapps2019.video.VideoController;
import com.ralbevik.weatherapps2019.custom.CustomViewPager;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.Preference;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.location.LocationHelper;
import com.ralbevik.weatherapps2019.location.LocationRequestType;
import com.ralbevik.weatherapps2019.utils.AdsHelper;
import com.ralbevik.weatherapps2019.utils.AppUtils;
import com.ralbevik.weatherapps2019.utils.CityHelper;
import com.ralbevik.weatherapps2019.utils.CurrentAddressHelper;
import com.ralbevik.weatherapps2019.utils.LocaleHelper;
import com.ralbevik.weatherapps2019.utils.ProVersionHelper;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.fragments.DailyWeatherFragment;
import com.ralbevik.weatherapps2019.fragments.HourlyForecastFragment;
import com.ralbevik.weatherapps2019.fragments.HourlyWeatherFragment;
import com.ralbevik.weatherapps2019.fragments.NavigationDrawerFragment;
import com.ralbevik.weatherapps2019.models.Event;
import com.ralbevik.weatherapps2019.models.FamousCity;
import com.ralbevik.weatherapps2019.models.LiveBackgroundRes;
import com.ralbevik.weatherapps2019.models.LocationNetwork;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Geometry;
import com.ralbevik.weatherapps2019.models.location.Location;
import com.ralbevik.weatherapps2019.news.NewsHelper;
import com.ralbevik.weatherapps2019.service.LocationService;
import com.ralbevik.weatherapps2019.service.OngoingNotificationService;
import com.ralbevik.weatherapps2019.service.ServiceLockScreen;
import com.ralbevik.weatherapps2019.weather.WeatherType;
import com.ralbevik.weatherapps2019.weather.customview.PageChangeHelper;
import com.ralbevik.weatherapps2019.weather.indicator.CirclePageIndicator;
import com.ralbevik.weatherapps2019.weather.listener.DebouncedClickListener;
import com.ralbevik.weatherapps2019.weather.listener.LockStateListener;
import com.ralbevik.weatherapps2019.widget_guide.AppWidgetSettingActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.tohsoft.lib.AppLib;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements permission results, drawer item selection and LockStateListener; initViews registers
 * this activity as the drawer fragment's lock listener, so lock changes made in the drawer update
 * the home lock icon through setLockState.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, LockStateListener {

    /**
     * Set to this in onCreate; getInstance returns it.
     */
    public static MainActivity instance;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Static and looked up in initViews; every use outside initViews checks it for null first.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    private ImageView backgroundImage;
    private ImageView locationImage;
    private ImageView giftImage;
    private ImageView lockImage;
    private RelativeLayout videoLayout;
    private RelativeLayout optionLayout;
    private TextView lockText;
    /**
     * Cached copy of the KEY_LOCK_SCREEN preference, re-read in onLockClick and updateLockIcon
     * before it is used.
     */
    private boolean lockScreenEnabled = false;
    /**
     * Loaded from KEY_FIRT_SETTINGS; refreshLocationState clears both this field and the stored
     * flag before showing the GPS settings dialog, so that prompt comes up once from that path.
     */
    private boolean firstSettings = false;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    private TextView titleText;
    private CustomViewPager pager;
    private CirclePageIndicator pageIndicator;
    private WeatherPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    /**
     * Holds a drawable id in static mode (from getBackgroundResByName) but a colour value in live
     * mode (from getColorBackgroundRes); each reader picks setBackgroundResource or
     * setBackgroundColor from isLiveBackgroundEnabled, and 0 makes updateBackground fall back to
     * bg1.
     */
    private int backgroundRes;
    private LinearLayout locationLayout;
    private LinearLayout lockLayout;
    private LinearLayout titleToolbarLayout;
    private boolean currentLocationEnabled;
    /**
     * Set by the location button; makes the next location result move the pager to item 1. Cleared
     * when the GPS dialog is cancelled, when location permission is denied and in
     * onLocationSuccess.
     */
    private boolean pendingLocate = false;
    private ConnectivityManager connectivityManager;
    private ProgressDialog progressDialog;
    /**
     * Both come from the launching intent; while hasWidget is true, page selection by
     * widgetLocation runs after the pager is built and after each IP location result.
     */
    private boolean hasWidget;
    private String widgetLocation;
    private InterstitialAd interstitialAd;
    private PageChangeHelper pageChangeHelper;
    /**
     * Each ad loader has its own counter: first failure loads the retry_1 unit, second the retry_2
     * unit, and the next failure resets the counter to 0 and stops; a successful load also resets
     * it.
     */
    private int giftRetryCount = 0;
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int exitBannerRetryCount = 0;
    private int interstitialRetryCount = 0;
    /**
     * Counts returns from detail fragments; maybeShowInterstitial offers the ad when the count is
     * 0 or a multiple of 3.
     */
    private int adCheckCount = 0;
    /**
     * Once set by showNetworkError, handleBackPress skips the library exit dialog and openRadar
     * passes it on as HIDE_RATE.
     */
    public boolean networkError = false;
    public boolean openAppSettings = false;
    /**
     * Minimum splash time; startSplashCountdown adds 5000 ms for non-pro builds to give the
     * opening interstitial time to load.
     */
    private static int splashDelayMs = 2000;
    private CountDownTimer splashTimer;
    private View splashView;
    private LockStateListener lockStateListener;
    private LocationHelper locationHelper;
    private AlertDialog exitDialog;
    /**
     * Set in onStop and cleared in onResume; onSplashFinished will not show the interstitial while
     * it is true.
     */
    public volatile boolean stopped = false;
    public static volatile boolean shouldRestart = false;
    /**
     * Cleared in onDestroy; onLocationSuccess and onLocationError ignore results that arrive after
     * that.
     */
    public volatile boolean active = true;
    /**
     * Set when maybeShowInterstitial shows the opening ad, so showExitAdOrDialog does not try to
     * show the same ad again.
     */
    public volatile boolean interstitialShown = false;
    /**
     * Set when the splash shows the interstitial; onAdClosed then does the work the splash
     * deferred and clears it.
     */
    private volatile boolean pendingInterstitial = false;
    /**
     * Set when the exit path shows the interstitial; onAdOpened then builds the exit dialog behind
     * the ad, so it is waiting when the ad is closed.
     */
    private volatile boolean pendingExitAd = false;
    /**
     * Used only by the exit-confirmation polling; exitCheckRunnable sets it to null once the exit
     * is confirmed.
     */
    private Handler handler = new Handler();
    private int videoRes = 0;
    private VideoController videoController;
    /**
     * Name of the last live background applied; setBackgroundByName compares against it so the
     * same name does not restart the video.
     */
    private String lastBackground = null;
    /**
     * Refreshed by refreshPages when non-null and set to null whenever handleBackPress pops the
     * back stack.
     */
    public HourlyForecastFragment hourlyForecastFragment;
    public DailyWeatherFragment dailyWeatherFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    /**
     * Kept so showNewsPermissionDialog does not open a second dialog over a showing one.
     */
    private MaterialDialog newsDialog;
    /**
     * Stays non-null after the first build, so showProVersionDialog shows at most one dialog per
     * activity instance.
     */
    private MaterialDialog proDialog;

    public void setLockStateListener(LockStateListener listener) {
        this.lockStateListener = listener;
    }

    /**
     * Returns the activity stored by the last onCreate; before any onCreate it constructs an
     * instance with new and stores that.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the fragment manager restores no
        // fragments from an earlier instance, so the drawer and pages start from the layout.
        super.onCreate(null);// khong luu bat ky gia tri trang thai nao
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Gives the library the current locale's language before initLib or any library dialog
        // runs.
        AppLib.language = LocaleHelper.getLocale(getResources()).getLanguage();
        BaseApplication.isMainActivityRunning = true;
        UtilsLib.preventCrashError(this);
        locationHelper = new LocationHelper(this);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // Register connection listener
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Register locale change
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // Register location receiver
        registerReceiver(locationReceiver, new IntentFilter("com.ralbevik.weatherapps2019BROADCAST_LOCATION_SERVICE_ACTION"));
        // Register lock screen event
        registerReceiver(lockReceiver, new IntentFilter("com.ralbevik.weatherapps2019.weather.unlock"));
        // Register time tick
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Stored before initViews and the splash start that follow.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Must run before startSplashCountdown, which dereferences splashView, and before
        // checkAutoStartManager, which relies on navigationDrawerFragment being looked up.
        initViews();

        checkAutoStartManager();

        // Starts the opening interstitial load before the countdown, because every splash tick and
        // onSplashFinished read interstitialAd.
        new Thread(this::loadInterstitialAsync).run();
        startSplashCountdown();

        checkWidgetSettingsIntent();
        loadFamousCitiesAsync();

        // initLib and the three banner loads run 2 s after creation, once the splash is already
        // counting down.
        Handler handler = new Handler();
        handler.postDelayed(this::initLateComponents, 2000L);

        // Clear old hourly weather data after 3s
        scheduleClearOldHourlyWeather();

        // Paired with the unregister in onDestroy; onMessageEvent is delivered on the main thread.
        EventBus.getDefault().register(this);

        // pagerAdapter exists by now because initViews built the pager, so the error flag also
        // reaches the pages.
        if (!UtilsLib.isNetworkConnect(this)) {
            showNetworkError();
        }
    }

    private void loadInterstitialAsync() {
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    private void initLateComponents() {
        initLib();
        loadAllAdsAsync();
    }

    /**
     * Other screens post these events; RECREATE_APP rebuilds this activity through recreate, which
     * runs onDestroy and onCreate again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackgroundVisibility();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            openNavigationDrawer();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            checkAutoStartManager();
        }
    }

    /**
     * The auto-start warning only matters when a background feature runs: ongoing notification,
     * daily notification, weather alert or lock screen. With none enabled both the toolbar icon
     * and the drawer warning are hidden; otherwise the device check decides whether the toolbar
     * icon (when an auto-start setting exists) or the drawer warning is shown.
     */
    public void checkAutoStartManager() {
        if (!WeatherUtils.isOngoingNotificationEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !WeatherUtils.isWeatherAlertEnabled(getContext())
                && !WeatherUtils.isLockScreenEnabled(getContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartWarning();
            }
            return;
        }
        // An icon already showing is left as is, so repeated calls from the event bus or lock
        // toggles do nothing more.
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
            return;
        }
        if (AppUtils.shouldShowEnableAutoStart(getContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AppUtils.hasAutoStartSetting(getContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else if (navigationDrawerFragment != null) {
                navigationDrawerFragment.showAutoStartWarning();
            }
        } else {
            // hide
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartWarning();
            }
        }
    }

    /**
     * Runs once the splash is over, either from onSplashFinished or from onAdClosed. Online with
     * permission, a first run with GPS off gets the GPS settings dialog once; otherwise
     * LocationService starts. Without permission it asks, and the answer arrives in
     * onRequestPermissionsResult under code 1004. Offline, location is skipped entirely.
     */
    private void refreshLocationState() {
        if (UtilsLib.isNetworkConnect(this)) {
            // Network is available
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                // Request access location permission
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        // These four steps run whether or not the network is up; checkAppSettingsIntent must come
        // before scheduleProDialogCheck because it sets openAppSettings, which suppresses the pro
        // dialog.
        updateLockScreenService();
        checkAppSettingsIntent();
        scheduleProDialogCheck();
        showNewsPermissionDialog(true);
    }

    /**
     * Proceeds at once when the activity is stopped or no loaded ad exists; otherwise shows the ad
     * and leaves refreshLocationState and hiding the progress overlay to onAdClosed via
     * pendingInterstitial.
     */
    private void onSplashFinished() {
        if (stopped || interstitialAd == null || !interstitialAd.isLoaded()) {
            refreshLocationState();
            mProgressLoading.setVisibility(View.GONE);
        } else {
            pendingInterstitial = true;
            interstitialAd.show();
        }
        // The splash view is hidden on both paths; the progress overlay stays up until the ad
        // closes.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Ticks every 100 ms. While an ad object exists but is not loaded, or the app is not visible,
     * it keeps waiting and hides only the splash once splashDelayMs has passed. As soon as the ad
     * is loaded and the app visible, or when interstitialAd is null, it cancels and finishes
     * early; onFinish covers the case where the ad never loads.
     */
    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        // Example: pro build gives 2000 ms; free build gives 2000 + 5000 = 7000 ms, so an ad that
        // never loads ends the splash at 7 s.
        final long totalMs = splashDelayMs + (AppConfig.isProVersion ? 0L : 5000L);
        splashTimer = new CountDownTimer(totalMs, 100) {
            public void onTick(long millisUntilFinished) {
                // With interstitialAd null (ads off or offline at start) this test fails on the
                // first tick, so the splash ends after about 100 ms.
                if (interstitialAd != null && (!interstitialAd.isLoaded() || !BaseApplication.isActivityVisible())) {
                    // Elapsed time is totalMs minus the remaining time; with 7000 ms total and
                    // 4800 ms left, 2200 ms have passed, which is past 2000, so the splash view is
                    // hidden while waiting continues.
                    if (totalMs - millisUntilFinished >= splashDelayMs) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    splashTimer.cancel();
                    onSplashFinished();
                }
            }

            public void onFinish() {
                onSplashFinished();
            }
        };
        splashTimer.start();
    }

    /**
     * Opens the widget settings screen when the launch intent carries OPEN_WIDGET_SETTINGS.
     */
    public void checkWidgetSettingsIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            startActivity(new Intent(getContext(), AppWidgetSettingActivity.class));
            getIntent().getExtras().remove("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * The drawer opens 200 ms later only when OPEN_APP_SETTINGS was present, giving the drawer
     * time after the splash work.
     */
    public void checkAppSettingsIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openAppSettings = true;
        }

        Handler handler = new Handler();
        handler.postDelayed(this::openSettingsIfRequested, 200);
    }

    private void openSettingsIfRequested() {
        if (openAppSettings) {
            openNavigationDrawer();
        }
    }

    /**
     * Reuses the opening interstitial if it is still loaded and was not shown from
     * maybeShowInterstitial; pendingExitAd makes onAdOpened show the exit dialog, otherwise the
     * dialog appears directly.
     */
    public void showExitAdOrDialog() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown) {
            pendingExitAd = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Counts how many times the news overlay request was declined; isCancelOverlayLimitReached
     * treats 2 or more as the limit.
     */
    private void incrementCancelOverlayCount() {
        int countCancelOverlay = SharedPreference.getInt(this, "com.ralbevik.weatherapps2019COUNT_CANCEL_OVERLAY_PERMISSION", 0);
        countCancelOverlay++;
        SharedPreference.setInt(this, "com.ralbevik.weatherapps2019COUNT_CANCEL_OVERLAY_PERMISSION", countCancelOverlay);
    }

    private boolean isCancelOverlayLimitReached() {
        int countCancelOverlay = SharedPreference.getInt(this, "com.ralbevik.weatherapps2019COUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return countCancelOverlay >= 2;
    }

    /**
     * Asks only while news is enabled and overlay permission is missing. When called with
     * disableWhenCancel true after two declines, news is switched off instead. Example: decline on
     * two launches (count 2); on the third launch refreshLocationState calls this with true and
     * news is disabled without a dialog.
     */
    public void showNewsPermissionDialog(boolean disableWhenCancel) {
        if (NewsHelper.isNewsEnabled(getContext()) && !WeatherUtils.canDrawOverlays(this)) {
            if (newsDialog != null && newsDialog.isShowing()) {
                return;
            }
            if (isCancelOverlayLimitReached() && disableWhenCancel) {
                NewsHelper.setNewsEnabled(getContext(), false);
                return;
            }
            // Cancel only increments the decline counter; Grant starts the overlay permission
            // request.
            newsDialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .onNegative(this::onNewsDialogNegative)
                    .positiveText(R.string.lbl_grant)
                    .onPositive(this::onNewsDialogPositive)
                    .build();
            newsDialog.show();
        }
    }

    private void onNewsDialogNegative(MaterialDialog dialog, DialogAction which) {
        incrementCancelOverlayCount();
    }

    private void onNewsDialogPositive(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Each load replaces interstitialAd with a new ad object. On failure without retry permission
     * the field becomes null; otherwise the first failure tries the retry_1 unit, the second the
     * retry_2 unit, and a third failure sets the field to null and resets the counter.
     */
    private void loadInterstitialAd(String adsId) {
        if (AppConfig.isAdsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            interstitialAd = AdsHelper.loadInterstitialAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (!WeatherUtils.shouldRetryAds()) {
                        interstitialAd = null;
                        return;
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + interstitialRetryCount + "\n---");
                    if (interstitialRetryCount < 2) {
                        ++interstitialRetryCount;
                        if (interstitialRetryCount == 1)
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_1));
                        else if (interstitialRetryCount == 2)
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_2));
                    } else {
                        interstitialAd = null;
                        interstitialRetryCount = 0;
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (pendingExitAd) {
                        pendingExitAd = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (pendingInterstitial) {
                        pendingInterstitial = false;
                        mProgressLoading.setVisibility(View.GONE);
                        refreshLocationState();
                    }
                }
            });
        }
    }

    private void scheduleClearOldHourlyWeather() {
        Handler handler = new Handler();
        // This runs 3 s after start and only clears old hourly data.
        handler.postDelayed(this::clearOldHourlyWeather, 3000L);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
    }

    /**
     * Only free builds that were not opened for app settings count launches toward the pro prompt,
     * 500 ms after the splash work.
     */
    private void scheduleProDialogCheck() {
        if (!AppConfig.isProVersion && !openAppSettings) {
            // Show pro version dialog
            Handler handler = new Handler();
            handler.postDelayed(this::countLaunchesForProDialog, 500L);
        }
    }

    /**
     * Increments a stored counter per call and shows the dialog at 3 and at every multiple of 5.
     * At 3 the counter jumps to 5, so the next prompt comes at 10. Example: calls 1, 2, 3 (show,
     * stored 5), then stored values 6 to 10 on the next five calls, showing again at 10, then at
     * 15.
     */
    private void countLaunchesForProDialog() {
        boolean disableProDialog = SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false);
        if (!disableProDialog) {
            int launches = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0) + 1;
            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", launches);
            if (launches > 0 && (launches == 3 || launches % 5 == 0)) {
                if (launches == 3) {
                    // When app have 3 launches, make a next launches is 5 (to show later)
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                }
                // Show pop up
                showProVersionDialog();
            }
        }
    }

    /**
     * The Later button has no callback, so it stores nothing and the launch counter keeps deciding
     * future prompts.
     */
    public void showProVersionDialog() {
        if (proDialog != null)
            return;
        proDialog = new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok)).onPositive(this::onProDialogPositive)
                .neutralText(getString(R.string.lbl_no_thanks)).onNeutral(this::onProDialogNeutral)
                .build();
        try {
            proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK and No thanks both set the disable flag, ending the launch counting; OK also opens the
     * pro version.
     */
    private void onProDialogPositive(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ProVersionHelper.openProVersion(getContext());
    }

    private void onProDialogNeutral(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * With GPS on but location mode below high accuracy the user is warned, yet the service is
     * started in every case and true is returned.
     */
    public boolean startLocationService() {
        if (!isHighAccuracyLocationMode()
                && isGpsEnabled()) {
            showGpsLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later only LOCATION_MODE_HIGH_ACCURACY counts; a missing setting gives false.
     * Earlier versions have no mode setting, so any non-empty list of allowed providers counts as
     * high accuracy.
     */
    public boolean isHighAccuracyLocationMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode
                        == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    /**
     * Not cancelable, so one button must be chosen: Cancel drops the pending locate and its
     * progress dialog, Settings opens location settings with request 116, which onActivityResult
     * handles.
     */
    private void showGpsLowAccuracyDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onGpsDialogCancel)
                .positiveText(R.string.settings).onPositive(this::openLocationSettings)
                .build()
                .show();
    }

    private void onGpsDialogCancel(MaterialDialog dialog, DialogAction which) {
        pendingLocate = false;
        dismissProgressDialog();
    }

    private void openLocationSettings(MaterialDialog dialog, DialogAction which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }

    /**
     * Refreshes the current pager page and whichever detail fragments are still referenced; called
     * on resume, after banner loads and after every back press.
     */
    private void refreshPages() {
        if (pagerAdapter != null && pager != null)
            pagerAdapter.refreshPage(pager.getCurrentItem());
        if (dailyWeatherFragment != null)
            dailyWeatherFragment.refreshData();
        if (hourlyForecastFragment != null)
            hourlyForecastFragment.refreshData();
        if (hourlyWeatherFragment != null)
            hourlyWeatherFragment.refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            videoController.resume();
        }
        stopped = false;
        BaseApplication.activityResumed();
        updateLockIcon();
        refreshPages();
        if (pagerAdapter != null) {
            pagerAdapter.resumePage(pager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
        // The setting may have just been switched on before a recreate, so the controller made in
        // initViews is what tells whether a video plays.
        if (videoController != null) {
            videoController.pause();
        }
    }

    @Override
    protected void onStop() {
        stopped = true;
        WeatherUtils.setSubScreenOpened(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        active = false;
        // Unregister receivers
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.isMainActivityRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // shouldRestart is set by localeReceiver, on the instance that the locale change then
        // recreates, so it is static. Restarting with CLEAR_TASK drops the old task, so every
        // screen reloads its strings in the new locale.
        if (shouldRestart) {
            shouldRestart = false;
            // Handle locale changed event, restart application
            // to reload strings
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads the top banner, the in-page medium banner and the exit-dialog banner, storing each in
     * a static WeatherType field for other screens to attach.
     */
    private void loadAllAdsAsync() {
        if (AppConfig.isAdsEnabled) {
            new Thread(this::loadBannerAd).run();
            new Thread(this::loadBannerPageAd).run();
            new Thread(this::loadExitDialogAd).run();
        }
    }

    private void loadBannerAd() {
        loadBannerAdInternal(getContext().getResources().getString(R.string.banner_ads));
    }

    private void loadBannerPageAd() {
        loadBannerPageAdInternal(getString(R.string.banner_medium_ads_page));
    }

    private void loadExitDialogAd() {
        loadExitDialogAdInternal(getString(R.string.banner_medium_exit_dialog));
    }

    /**
     * Failure hides the view and, when retries are allowed, detaches it from its parent before
     * loading the retry unit, so the new view can be added to a container. Success resets the
     * counter, shows the view and refreshes pages so the current page picks it up.
     */
    private void loadBannerAdInternal(final String adsId) {
        WeatherType.bannerAdView = AdsHelper.loadBannerAd(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (WeatherType.bannerAdView != null) {
                    WeatherType.bannerAdView.setVisibility(View.GONE);
                }
                if (!WeatherUtils.shouldRetryAds()) {
                    return;
                }
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                if (bannerRetryCount < 2) {
                    if (WeatherType.bannerAdView != null && WeatherType.bannerAdView.getParent() != null) {
                        ((ViewGroup) WeatherType.bannerAdView.getParent()).removeView(WeatherType.bannerAdView);// detach from parent
                    }
                    ++bannerRetryCount;
                    if (bannerRetryCount == 1)
                        loadBannerAdInternal(getString(R.string.banner_ads_retry_1));
                    else if (bannerRetryCount == 2)
                        loadBannerAdInternal(getString(R.string.banner_ads_retry_2));
                } else {
                    bannerRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetryCount = 0;
                WeatherType.bannerAdView.setVisibility(View.VISIBLE);
                refreshPages();
            }
        });
    }

    /**
     * Same retry chain as the top banner, kept in WeatherType.pageBannerAdView with its own
     * counter; success only makes the view visible.
     */
    private void loadBannerPageAdInternal(final String adsId) {
        WeatherType.pageBannerAdView = AdsHelper.loadMediumBannerAd(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherType.pageBannerAdView.setVisibility(View.GONE);
                if (!WeatherUtils.shouldRetryAds()) {
                    return;
                }
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");
                if (bannerPageRetryCount < 2) {
                    if (WeatherType.pageBannerAdView != null && WeatherType.pageBannerAdView.getParent() != null) {
                        ((ViewGroup) WeatherType.pageBannerAdView.getParent()).removeView(WeatherType.pageBannerAdView);
                    }
                    ++bannerPageRetryCount;
                    if (bannerPageRetryCount == 1)
                        loadBannerPageAdInternal(getString(R.string.banner_medium_ads_page_retry_1));
                    else if (bannerPageRetryCount == 2)
                        loadBannerPageAdInternal(getString(R.string.banner_medium_ads_page_retry_2));
                } else {
                    bannerPageRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetryCount = 0;
                WeatherType.pageBannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loaded ahead of time so showExitDialog can place it in the exit dialog's container straight
     * away; uses the same two-step retry chain.
     */
    private void loadExitDialogAdInternal(final String adsId) {
        if (AppConfig.isAdsEnabled) {
            WeatherType.exitBannerAdView = AdsHelper.loadMediumBannerAd(this, adsId, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherType.exitBannerAdView != null) {
                        WeatherType.exitBannerAdView.setVisibility(View.VISIBLE);
                    }
                    exitBannerRetryCount = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (WeatherType.exitBannerAdView != null) {
                        WeatherType.exitBannerAdView.setVisibility(View.GONE);
                    }
                    if (!WeatherUtils.shouldRetryAds()) {
                        return;
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + exitBannerRetryCount + "\n---");
                    if (exitBannerRetryCount < 2) {
                        if (WeatherType.exitBannerAdView != null && WeatherType.exitBannerAdView.getParent() != null) {
                            ((ViewGroup) WeatherType.exitBannerAdView.getParent()).removeView(WeatherType.exitBannerAdView);
                        }
                        ++exitBannerRetryCount;
                        if (exitBannerRetryCount == 1)
                            loadExitDialogAdInternal(getString(R.string.banner_medium_exit_dialog_retry_1));
                        else if (exitBannerRetryCount == 2)
                            loadExitDialogAdInternal(getString(R.string.banner_medium_exit_dialog_retry_2));
                    } else {
                        exitBannerRetryCount = 0;
                    }
                }
            });
        }
    }

    /**
     * The gift icon stays hidden until an ad loads. Closing the ad loads a fresh one. Failures
     * retry the same request up to three times: failures one to three each reload, the fourth
     * resets the counter without reloading.
     */
    private void loadGiftAd() {
        giftImage.setVisibility(View.GONE);
        if (AppConfig.isAdsEnabled && UtilsLib.isNetworkConnect(this)) {
            WeatherType.giftAd = AdsHelper.createGiftAd(getContext());
            WeatherType.giftAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    giftImage.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                public void onAdClosed() {
                    giftImage.setVisibility(View.GONE);
                    giftRetryCount = 0;
                    WeatherType.giftAd.loadAd(AdsHelper.buildAdRequest(getContext()));// request ad
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    giftImage.setVisibility(View.GONE);
                    if (giftRetryCount < 3) {
                        WeatherType.giftAd.loadAd(AdsHelper.buildAdRequest(getContext()));// request ad
                        ++giftRetryCount;
                    } else {
                        giftRetryCount = 0;
                    }
                }
            });
        }
    }

    /**
     * Checks only the GPS provider, so a device locating by network alone counts as GPS off.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Settings opens location settings under request 116. Cancel falls back to an IP lookup when
     * the user pressed the location button; otherwise LocationService starts without GPS.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(callGPSSettingIntent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pendingLocate) {
                    detectLocationByIp(true);
                } else {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);//prevent hide dialog when press out side (true: can hide, false: can't hide)
        builder.show();
    }

    /**
     * Code 1010 shows a toast only when the system would still explain the phone-state permission.
     * Code 1004 is the location answer: granted leads to the GPS dialog or the service, denied
     * clears the pending locate and falls back to an IP lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1010: {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            }

            // Location access permission
            case 1004: {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // Request IP Location
                    pendingLocate = false;
                    detectLocationByIp(true);
                }

                break;
            }
        }
    }

    /**
     * Returns true after opening Wi-Fi settings under request 115, whose result makes
     * onActivityResult check the network again; returns false when already connected.
     */
    public boolean checkNetworkAndOpenSettings() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {// not connected
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);// go to wireless settings
            return true;
        }
        return false;
    }

    /**
     * Brings the lock-screen service in line with the stored KEY_LOCK_SCREEN value.
     */
    private void updateLockScreenService() {
        boolean lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (lockScreenEnabled) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Any exception from the library init is printed and ignored, so start-up continues.
     */
    private void initLib() {
        try {
            com.tohsoft.lib.AppLibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open progress dialog so only one exists; it cannot be cancelled by the user and
     * stays until dismissProgressDialog runs on a location result, an error or a GPS cancel.
     */
    private void showProgressDialog(String alert) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(alert);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads saved addresses and appends the ad page. Online with current location on, an IP lookup
     * starts when the current address is missing or has no geometry.
     */
    private void initAddressList() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdViewAtEnd(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (UtilsLib.isNetworkConnect(this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            if (currentAddress == null || (currentAddress != null && currentAddress.getGeometry() == null)) {
                detectLocationByIp(true);
            }
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Does nothing while a lookup is in flight, when offline or when current location is off; the
     * progress dialog appears only when a request is actually sent. The handlers below react to
     * results typed CURRENT_LOCATION_IP.
     */
    private void detectLocationByIp(boolean showProgress) {
        // Skip while a request is running
        if (locationHelper.isRequesting()) {
            return;
        }
        if (UtilsLib.isNetworkConnect(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            locationHelper.requestLocationByIp(getContext());
        }
    }

    /**
     * Stored in noNetworkDialog so connectivityReceiver and the request-115 result can dismiss it
     * once the network returns; Settings opens Wi-Fi settings when still offline.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Check Network
                checkNetworkAndOpenSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);//prevent hide dialog when press out side (true: can hide, false: can't hide)
        noNetworkDialog = builder.create();
        noNetworkDialog.show();
    }

    /**
     * Builds a new adapter over the current addresses on every call. The page helper forwards
     * selections to adapter.selectPage through the indicator. Two or more entries start on item 1;
     * a single entry, the ad page alone, gets an explicit reload of page 0. Exceptions are
     * swallowed, leaving the previous pager state.
     */
    private void setupViewPager() {
        //-- Setup viewPager
        try {
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addresses);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dots get a 5 dp radius; with density 3.0 that is 15 px.
            pageIndicator.setRadius(5 * density);
            pageChangeHelper = new PageChangeHelper(pager, pagerAdapter, addresses);

            pageChangeHelper.setListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (pagerAdapter != null) {
                        pagerAdapter.selectPage(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pageIndicator.setOnPageChangeListener(pageChangeHelper);
            // If added current address, change CurrentItem
            if (addresses.size() >= 2) {
                pager.setCurrentItem(1);
            }

            // Set text title for first page
            setActionTitle(addresses.get(0).getFormatted_address());

            if (addresses.size() == 1) {
                pagerAdapter.reloadPage(0);
            }

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Each page change resets the base colour; in live mode the video layout is
                    // also hidden until setBackgroundByName shows it for the new page.
                    int color = android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
                    backgroundImage.setBackgroundColor(color);
                    // videoLayout exists only with the live background (see initViews).
                    if (!WeatherUtils.isLiveBackgroundEnabled()) return;
                    videoLayout.clearAnimation();
                    videoLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Matches formatted addresses ignoring case and selects the first match at pager item i + 1; a
     * null name or no match leaves the pager where it is.
     */
    private void selectAddressByName(String addressName) {
        if (pager == null)
            return;

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFormatted_address().equalsIgnoreCase(addressName)) {
                pager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    /**
     * Builds a fresh list and replaces the field rather than refilling it, then rebuilds the pager
     * over it and reselects the widget's address.
     */
    public void reloadAddresses() {
        ArrayList<Address> addressList = new ArrayList<>(ApplicationModules.getAddressList(getContext()));
        ensureAdViewAtEnd(addressList);
        addresses = addressList;
        setupViewPager();
        if (hasWidget) {
            selectAddressByName(widgetLocation);
        }
    }

    /**
     * Order matters: the address list is loaded first so setupViewPager has data, and the views
     * the pager updates are found before it is built. The drawer is then sized, set up with the
     * toolbar and given its listeners.
     */
    private void initViews() {
        // Read once here to decide the location icon's visibility below.
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // Address list
        initAddressList();

        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        //-- ViewPager
        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);

        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        titleToolbarLayout = findViewById(R.id.llTitleToolbar);
        backgroundImage = findViewById(R.id.ivHome);

        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);

        lockLayout = findViewById(R.id.ll_lock_home);
        lockText = findViewById(R.id.tv_lock_home);

        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // Placeholder title until setupViewPager sets the first address's name.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);

        // Hide here giftImage
        giftImage.setVisibility(View.GONE);

        // Only live mode creates videoController and finds videoLayout; static mode leaves both
        // null, so code that uses them checks isLiveBackgroundEnabled first.
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            VideoView videoView = findViewById(R.id.videoViewHome);
            videoLayout = findViewById(R.id.rll_video);
            videoController = new VideoController(videoView, getPackageName());
            videoController.init();
            int color = android.support.v4.content.ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            backgroundImage.setBackgroundColor(color);
            videoLayout.setBackgroundColor(color);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            WeatherUtils.setBackgroundImage(this, R.drawable.bg1, backgroundImage);
        }

        // The pager is set up once the title and background views it updates are found.
        setupViewPager();
        Handler handler = new Handler();
        // Selects the widget's address 1 s later, after the pager has its pages.
        handler.postDelayed(this::selectWidgetAddress, 1000);

        // Starts hidden; checkAutoStartManager, called in onCreate after initViews, decides
        // whether it shows.
        ivWarningAutoStartManager.setVisibility(View.GONE);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setLockStateListener(this);

        // Calculate width, height of screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // Set width of navigation drawer
        assert drawerView != null;
        ViewGroup.LayoutParams drawerViewParams = drawerView.getLayoutParams();
        // The drawer takes 80% of the screen width: 1080 px gives 1080 * 8 / 10 = 864 px.
        drawerViewParams.width = width * 8 / 10;

        if (currentLocation) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

        // Show SplashScreen
        splashView.setVisibility(View.VISIBLE);

        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The pager stops taking clicks while the drawer is open and takes them again when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });

        // setup on click listener
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Debounced against repeated taps; ignored while the drawer is open. Online it opens the
        // location list under request 110 and locks the drawer closed; offline it shows the
        // no-network dialog.
        titleToolbarLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }else{
                    showNoNetworkDialog();
                }
            }
        });
        assert (locationLayout != null);
        locationImage.setOnClickListener(this::onLocationButtonClick);
        giftImage.setOnClickListener(this::onGiftClick);
        lockLayout.setOnClickListener(this::onLockClick);
        updateLockIcon();
        updateDarkBackgroundVisibility();
    }

    private void selectWidgetAddress() {
        if (hasWidget)
            selectAddressByName(widgetLocation);
    }

    private void onNavigationClick(View v) {
        openNavigationDrawer();
    }

    /**
     * Clears hasWidget so a later result does not jump to the widget's page, and sets
     * pendingLocate so the result moves to the current-location page. Each failed check leads to
     * its own prompt: no network, no permission, or GPS off.
     */
    private void onLocationButtonClick(View v) {
        hasWidget = false;
        pendingLocate = true;
        if (UtilsLib.isNetworkConnect(this)) {
            // Check location permission
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (isGpsEnabled()) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Online shows or loads the gift ad; offline opens Wi-Fi settings.
     */
    private void onGiftClick(View v) {
        if (UtilsLib.isNetworkConnect(getContext())) {
            showInterstitialOrGiftAd();
        } else {
            checkNetworkAndOpenSettings();
        }
    }

    /**
     * Turning on needs overlay permission: with it, the preference, icon, listener and service are
     * all switched on; without it permission is requested, and onActivityResult's 1102 branch
     * repeats the same enable steps when it is granted. Turning off goes through a confirmation
     * dialog.
     */
    private void onLockClick(View v) {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        WeatherType.lockScreenClosed = false;
        if (!lockScreenEnabled) {
            // Check overlay permission
            if (WeatherUtils.canDrawOverlays(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                // lockStateListener must have been set through setLockStateListener before the lock
                // button is used.
                lockStateListener.setLockState(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                checkAutoStartManager();
            } else {
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            // Show Dialog to unlock screen
            showTurnOffLockDialog();
        }
    }

    /**
     * Reads the preference each time; EventBus DARK_BACKGROUND_ENABLE calls this again after the
     * setting changes.
     */
    public void updateDarkBackgroundVisibility() {
        boolean isOn = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isOn) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockText() {
        return lockText;
    }

    /**
     * Giving these views a click handler makes them consume taps, so touches on them do not reach
     * views underneath.
     */
    @OnClick({R.id.fake_view_1, R.id.fake_view_2})
    void fakeClick() {
        // Fake click
    }

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        AppUtils.showAutoStartDialog(getContext(), autoStartListener);
    }

    /**
     * Public so it can be handed to the auto-start dialog; any button press hides both the toolbar
     * icon and the drawer warning.
     */
    public MaterialDialog.SingleButtonCallback autoStartListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartWarning();
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPress();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off clears the preference, updates the icon and listener, stops the service and
     * rechecks the auto-start warning; Keep does nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.setLockState(false, "LOCK_HOME");
                stopLockScreenService();
                checkAutoStartManager();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //prevent hide dialog when press out side (true: can hide, false: can't hide)
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Syncs the icon with the stored lock preference; called on resume and after the overlay
     * permission result.
     */
    private void updateLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenEnabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setToolbarClickable(boolean canClick) {
        locationLayout.setClickable(canClick);
        titleToolbarLayout.setClickable(canClick);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Last title set through setActionTitle; restored when returning from detail fragments.
     */
    private String title;

    public void setActionTitle(String title) {
        titleText.setText(title);
        startMarquee();
        this.title = title;
    }

    Handler marqueeHandler;

    /**
     * Shows the title ellipsized at the end first; 3 s later marqueeRunnable switches to an
     * endless marquee (repeat limit -1). Removing pending callbacks first restarts the 3 s wait
     * for each new title.
     */
    public void startMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);

        if ( marqueeHandler == null ) {
            marqueeHandler = new Handler();
        }
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000L);
    }

    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * Shows only the given background by hiding the pager, location icon and option bar;
     * handleBackPress and openNavigationDrawer make the pager and option bar visible again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showBackgroundOnly(int backgroundResId) {
        backgroundImage.setBackgroundResource(backgroundResId);
        locationImage.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * A search screen gets its own drawable. Otherwise static mode restores the stored drawable or
     * bg1 when none is stored, and live mode replays videoRes and reapplies the colour held in
     * backgroundRes.
     */
    public void updateBackground(boolean isSearch) {
        if (!isSearch) {
            if (!WeatherUtils.isLiveBackgroundEnabled()) {
                if (backgroundRes != 0) {
                    backgroundImage.setBackgroundResource(backgroundRes);
                } else {
                    backgroundImage.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                // From live weather
                videoController.playVideo(videoRes);
                videoLayout.setBackgroundColor(backgroundRes);
                backgroundImage.setBackgroundColor(backgroundRes);
            }
        } else {
            backgroundImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Static mode resolves the name to a drawable and sets it as the image. Live mode does nothing
     * for names without live resources. A new name applies its colour and either hides the video
     * for DEFAULT_BACKGROUND or switches the video; the same name again only shows the video
     * layout and reapplies the colour, without restarting playback.
     */
    public void setBackgroundByName(String backgroundName) {
        if (!WeatherUtils.isLiveBackgroundEnabled()) {
            backgroundRes = WeatherUtils.getBackgroundResByName(backgroundName);
            backgroundImage.setImageResource(backgroundRes);
        } else {
            LiveBackgroundRes liveRes = WeatherUtils.getLiveBackgroundRes(backgroundName, this);
            if (liveRes != null) {
                if (!TextUtils.equals(lastBackground, backgroundName)) {
                    lastBackground = backgroundName;
                    if (TextUtils.equals(backgroundName, "DEFAULT_BACKGROUND")) {
                        backgroundRes = liveRes.getColorBackgroundRes();
                        backgroundImage.setBackgroundColor(backgroundRes);
                        videoLayout.setBackgroundColor(backgroundRes);
                        videoLayout.setVisibility(View.GONE);
                    } else {
                        backgroundRes = liveRes.getColorBackgroundRes();
                        backgroundImage.setBackgroundColor(backgroundRes);
                        videoLayout.setBackgroundColor(backgroundRes);
                        videoLayout.setVisibility(View.VISIBLE);

                        videoRes = liveRes.getVideoBackgroundRes();
                        // From live weather
                        videoController.changeVideo(videoRes);
                    }
                } else {
                    videoLayout.setVisibility(View.VISIBLE);
                    backgroundRes = liveRes.getColorBackgroundRes();
                    backgroundImage.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
            }
        }
    }

    /**
     * Each request code has its own branch and they are not exclusive: 115 is the Wi-Fi settings
     * screen, 110 the location list, 116 location settings, 1102 overlay permission, 888 the radar
     * screen. super runs last.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        Address currentAddress;
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (requestCode == 115) {// back from network settings
            currentAddress = ApplicationModules.getCurrentAddress(this);
            if (UtilsLib.isNetworkConnect(this)) {
                if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                    noNetworkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getContext())
                        && currentLocation
                        && !isGpsEnabled()) {
                    if (firstSettings) {
                        showGpsSettingsDialog();
                    }
                }

                // Missing current address or coordinates with current location on: the GPS service
                // when location services and permission are available, otherwise an IP lookup.
                // With a usable address the current page is reloaded instead.
                if ((currentAddress == null || (currentAddress != null && currentAddress.getGeometry() == null)) && currentLocation) {
                    if (WeatherUtils.isLocationServiceEnabled(getContext()) && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                        // Add Current Location
                        startLocationService();
                    } else {
                        detectLocationByIp(true);
                    }
                } else {
                    if (pagerAdapter != null) {
                        pagerAdapter.reloadPage(pager.getCurrentItem());
                    }
                }
            } else {
                showNoNetworkDialog();
            }
        }

        // On return from the location list a changed list is reloaded, the pager rebuilt and all
        // widgets updated, then the returned address, if any, is selected.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            // Refresh list address
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadChangedAddresses();
                setupViewPager();
                // Refresh widget when has change address list
                WeatherUtils.updateAllWidgets(getContext());
            }

            String addressName = null;
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                addressName = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddressByName(addressName);
            }
        }

        // Back from location settings: GPS on leads to the service with a progress dialog, GPS
        // still off to an IP lookup.
        if (requestCode == 116) {// back from location source settings
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                detectLocationByIp(true);
            }
        }
        // Overlay granted repeats the enable steps of onLockClick; refused tells the listener the
        // lock is off. The icon is then synced with the stored preference either way.
        if (requestCode == 1102) {
            //set again state of lock screen when used reject draw screen over other apps
            if (!WeatherUtils.canDrawOverlays(this)) {
                lockStateListener.setLockState(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.setLockState(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                checkAutoStartManager();
            }
            updateLockIcon();
        }
        // The radar screen can return an address name to select and a flag telling that the list
        // changed.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadChangedAddresses();
                    setupViewPager();
                    // Refresh widget when has change address list
                    WeatherUtils.updateAllWidgets(getContext());
                }

                String addressName = data.getExtras().getString("ADDRESS_NAME");
                selectAddressByName(addressName);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Reload addresses which had change
    private void reloadChangedAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdViewAtEnd(addresses);

        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress && addresses.get(0).getGeometry() == null) {
            detectLocationByIp(true);
        }

        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the field to null makes later calls no-ops; exceptions from dismissing are printed
     * and ignored.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //========================================Reload Addresses================================================
    private void reloadAddressesFromPrefs() {
        try {
            dismissProgressDialog();
            addresses.clear();
            if (Preference.getAddressList(this) != null) {
                addresses.addAll(Preference.getAddressList(this));
            }
            ensureAdViewAtEnd(addresses);
            setupViewPager();
        } catch (Exception e) {
        }
    }

    //========================================BROADCAST RECEIVED================================================
    // Receiver to receive location has received
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                // Detect location based on IP
                detectLocationByIp(true);
            } else {
                dismissProgressDialog();
                final List<Address> addressList = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(addressList);
                ensureAdViewAtEnd(addresses);
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.selectPage(pager.getCurrentItem());
                }
                if (pager != null && addresses.size() >= 2 && pendingLocate) {
                    pager.setCurrentItem(1);
                }
                // Refresh address
                if (pager.getCurrentItem() == 1) pagerAdapter.reloadPage(1);
            }
        }
    };

    /**
     * Only marks the restart; onRestoreInstanceState performs it.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            shouldRestart = true;
        }
    };

    // Receiver for connection event
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean networkConnected = false;

            try {
                networkConnected = UtilsLib.isNetworkConnect(MainActivity.this);
            } catch (Exception e) {
            }

            try {
                if (networkConnected) {
                    if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                        noNetworkDialog.dismiss();
                    }
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getContext());

                    if (currentAddress == null && currentLocation) {
                        detectLocationByIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs when the lock screen broadcasts an unlock; the stored preference decides the icon, and
     * the drawer refreshes its own lock switch.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockScreenEnabled) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.refreshLockState();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute; each tick is forwarded to the shared time handler in
     * WeatherType.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherType.timeTickHandler.onTimeTick();
        }
    };

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        showNetworkError();
        dismissProgressDialog();
    }

    @Override
    public void onLocationError(LocationRequestType locationType, int locationId, String message) {
        super.onLocationError(locationType, locationId, message);
        if (locationType.equals(LocationRequestType.CURRENT_LOCATION_IP) && active) {
            showNetworkError();
            dismissProgressDialog();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new com.google.gson.reflect.TypeToken<Address>() {
            }.getType(), getContext());
            if (address == null || (address != null && address.getGeometry() == null)) {
                reloadAddressesFromPrefs();
                UtilsLib.showToast(this, message);
            }
        }
    }

    @Override
    public void onLocationSuccess(LocationRequestType locationType, String locationJson, String weather) {
        super.onLocationSuccess(locationType, locationJson, weather);

        try {
            if (locationType.equals(LocationRequestType.CURRENT_LOCATION_IP) && active && locationJson.contains("country_code")) {
                locationImage.setVisibility(View.VISIBLE);
                LocationNetwork locationNetwork = parseLocationJson(locationJson);

                Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                try {
                    currentAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    // If get city name fail, set default name for current address
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }

                if (WeatherUtils.isOngoingNotificationEnabled(this) && ApplicationModules.getCurrentAddress(this) == null) {
                    CurrentAddressHelper.requestCurrentAddress(this);
                }
                // The current address object is saved under KEY_OBJECT_ADDRESS, which
                // onLocationError reads back to decide whether a usable address exists.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());
                if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    // Start ongoing notification
                    if (!WeatherUtils.isEmpty(addresses) || addresses.get(0).isAdView()) {
                        OngoingNotificationService.start(getContext(), new Intent());
                    }
                }

                // The list is then rebuilt from ApplicationModules and the ad page moved last
                // before the pager is refreshed.
                addresses.clear();
                addresses.addAll(ApplicationModules.getAddressList(getContext()));
                ensureAdViewAtEnd(addresses);
                dismissProgressDialog();
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.selectPage(pager.getCurrentItem());
                }

                // pendingLocate is consumed here, so only one result moves the pager to the
                // current-location page. So does the first result, while the pager still stands on
                // item 0, where it was left when the ad page was alone.
                if (pager != null && addresses.size() >= 2 && (pendingLocate || pager.getCurrentItem() == 0)) {
                    pendingLocate = false;
                    pager.setCurrentItem(1);
                }
                // Refresh address
                if (pager.getCurrentItem() == 1) pagerAdapter.reloadPage(1);
                // Select current address by widget id (if created widget)
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }

                // Records the detected country for the city helper; an exception anywhere in this
                // method ends in a closed progress dialog and the network error state.
                if (locationNetwork != null) CityHelper.updateCountry(this, locationNetwork.getCountry());
            } else {
                showNetworkError();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            showNetworkError();
        }
    }

    //===== Parse LocationNetwork json ========================================================================
    private LocationNetwork parseLocationJson(String locationResult) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            com.google.gson.JsonObject object = gson.fromJson(locationResult, com.google.gson.JsonObject.class);
            return gson.fromJson(object, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces whatever is in fragment_container and optionally adds to the back stack so back
     * presses return; exceptions from committing, such as after state is saved, are swallowed.
     */
    public void showFragment(Fragment fragment, boolean isBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (isBackStack) transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the loaded interstitial on the first call and every third call after: counts 0, 3, 6
     * show, so calls 1, 4 and 7 do. The count rises whether or not an ad was shown.
     */
    private void maybeShowInterstitial() {
        if (AppConfig.isAdsEnabled) {
            if (adCheckCount == 0 || adCheckCount % 3 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialShown = true;
                }
            }
            ++adCheckCount;
        }
    }

    /**
     * Polls every 100 ms until the library reports the exit confirmed, then clears that flag,
     * stops polling, drops the handler and finishes; without confirmation it keeps polling.
     */
    private Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppLib.isExitConfirmed()) {
                AppLib.setExitConfirmed(false);
                handler.removeCallbacks(exitCheckRunnable);
                exitCheckRunnable = null;
                handler = null;

                finish();
            } else {
                handler.postDelayed(this, 100L);
            }
        }
    };

    private void scheduleExitCheck() {
        handler.postDelayed(exitCheckRunnable, 100L);
    }

    @Override
    public synchronized void onNavigationBackPressed() {
        handleBackPress();
    }

    /**
     * Checked in order: a visible progress overlay swallows the press; a back stack is popped and
     * the home screen restored; an open drawer is closed. Otherwise, with a network error or when
     * the library shows no exit dialog, the app's own exit flow runs; when the library does show
     * one, its confirmation is polled. Pages refresh after every branch except the first.
     */
    public void handleBackPress() {
        try {
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Process Back Fragment
                getSupportFragmentManager().popBackStack();
                try {
                    // Reset fragment references
                    dailyWeatherFragment = null;
                    hourlyForecastFragment = null;
                    hourlyWeatherFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);

                WeatherUtils.setSubScreenOpened(this, false);
                maybeShowInterstitial();
                // Unlock drawer and back
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                updateBackground(false);
                setActionTitle(title);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateLocationButton();
                optionLayout.setVisibility(View.VISIBLE);
                setLocationButtonsLocked(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else if (networkError || !AppLib.showExitDialog(this, 1, WeatherType.exitDialogConfig, getString(R.string.app_name))) {
                // EXIT_APP_SEL is written by the exit dialog's checkbox; when true, back finishes
                // at once without asking.
                SharedPreferences sharePrefs = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                boolean alwaysExit = sharePrefs.getBoolean("EXIT_APP_SEL", false);
                if (!alwaysExit) {
                    showExitAdOrDialog();
                } else {
                    finish();
                }
            } else {
                scheduleExitCheck();
            }
            refreshPages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLocationButton() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    private AlertDialog noNetworkDialog;

    /**
     * Attaches the preloaded exit banner to the dialog. The checkbox saves its state as soon as it
     * is toggled; Yes finishes 150 ms later, No cancels the dialog.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);
            View view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            RelativeLayout rlAdsContainer = view.findViewById(R.id.ll_ads_container_exit);
            AdsHelper.addAdView(rlAdsContainer, WeatherType.exitBannerAdView);
            ((CheckBox) view.findViewById(R.id.cb_never_show_again)).setOnCheckedChangeListener(this::saveNeverShowExit);
            builder.setView(view);
            builder.setPositiveButton(R.string.btn_yes, this::onExitConfirmed);
            builder.setNegativeButton(R.string.btn_no, MainActivity::onExitCancelled);
            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void saveNeverShowExit(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE).edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        finishDelayed();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * A loaded gift ad is shown; otherwise a load starts, and the gift icon appears once it
     * succeeds.
     */
    public void showInterstitialOrGiftAd() {
        if (WeatherType.giftAd != null && WeatherType.giftAd.isLoaded()) {
            WeatherType.giftAd.show();
        } else {
            loadGiftAd();
        }
    }

    private void finishDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(this::finishAfterExit, 150);
    }

    private void finishAfterExit() {
        finish();
    }

    /**
     * With detail fragments open, the menu button acts as back and restores the home screen;
     * otherwise it toggles the drawer.
     */
    public void openNavigationDrawer() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                if (!WeatherUtils.isLiveBackgroundEnabled()) {
                    backgroundImage.setBackgroundResource(backgroundRes);
                } else {
                    videoController.playVideo(videoRes);
                    backgroundImage.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
                WeatherUtils.setSubScreenOpened(this, false);
                // popBackStack is asynchronous, so the count read here still includes the entry
                // being popped: more than one means another fragment remains, shown with a back
                // icon.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    updateBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setActionTitle(title);
                    setLocationButtonsLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Intent intent;
        switch (position) {
            case 0:
                if (UtilsLib.isNetworkConnect(this)) {
                    intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    // Lock open drawer
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }else{
                    showNoNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check.
     */
    public void openMyLocation() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        // Lock open drawer
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    //======================================================================
    public void setLocationButtonsLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    // Moves the ad page to the end of the list, or appends one
    private void ensureAdViewAtEnd(ArrayList<Address> addresses) {
        try {
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            Address adsView = null;
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    addresses.remove(i);
                    adsView = address;
                    break;
                }
            }

            if (adsView != null) {
                addresses.add(adsView);
            } else {
                adsView = new Address(getString(R.string.txt_advertisement), true);
                addresses.add(adsView);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setLockState(boolean isOn, String tag) {
        if (isOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    @SuppressLint("CheckResult")
    public void loadFamousCitiesAsync() {
        Observable.create(this::saveFamousCities)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(MainActivity::ignoreBoolean, MainActivity::logError);
    }

    /**
     * Seeds the famous-city store from the Famous_Cities asset only when it is empty, then emits
     * true; any exception is passed to onError.
     */
    private void saveFamousCities(ObservableEmitter<Boolean> emitter) {
        try {
            List<FamousCity> items = ApplicationModules.getInstants().getFamousCities(this);
            if (items == null || items.isEmpty()) {
                CityHelper.saveFamousCities(this, WeatherUtils.readAssetFile(this, "Famous_Cities"));
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void ignoreBoolean(Boolean b) {
    }

    private static void logError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Marks the network error on this activity and passes it to the drawer and pager when they
     * exist.
     */
    public void showNetworkError() {
        networkError = true;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setNetworkError(true);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setNetworkError(true);
        }
    }

    /**
     * Offline shows a toast and no saved addresses shows another. Otherwise the current pager item
     * is mapped to its list index; the ad page falls back to the first address, and an address
     * without coordinates gets a 0,0 placeholder so an id can be built. The radar opens under
     * request 888 with the error flag as HIDE_RATE.
     */
    public void openRadar() {
        Context context = this;
        boolean networkAvailable = UtilsLib.isNetworkConnect(context);
        if (!networkAvailable) {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
        } else {// Network is connected
            List<Address> addressList = ApplicationModules.getAddressList(context);
            if (WeatherUtils.isEmpty(addressList)) {
                // No saved locations
                UtilsLib.showToast(this, R.string.lbl_location_not_found);
                return;
            }
            if (pagerAdapter != null) {
                try {
                    int currentPosition = pagerAdapter.getRealPosition(pager.getCurrentItem());
                    Address address = addresses.get(currentPosition);
                    // Use the first address when the ad page is selected
                    if (address.isAdView() && addresses.size() >= 2) {
                        address = addresses.get(0);
                    }

                    if (address == null || address.getGeometry() == null || (address.getGeometry() != null && address.getGeometry().getLocation() == null)) {
                        if (address == null) {
                            address = new Address();
                        }
                        address.setGeometry(new Geometry(new Location(0.0, 0.0)));
                    }
                    String addressId = ApplicationModules.getAddressId(address);
                    Intent radarIntent = new Intent(getContext(), RadarActivity.class);
                    radarIntent.putExtra("ADDRESS_ID", addressId);
                    radarIntent.putExtra("HIDE_RATE", networkError);

                    radarIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(radarIntent, 888);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }
}
