package com.ralbevik.weatherapps2019.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.ralbevik.weatherapps2019.MainActivity;
import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.models.Event;
import com.ralbevik.weatherapps2019.service.OngoingNotificationService;
import com.ralbevik.weatherapps2019.service.ServiceLockScreen;
import com.ralbevik.weatherapps2019.utils.AppUtils;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.weather.listener.LockStateListener;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen's drawer: my locations, home page, units, radar, the lock screen, dark
 * background, live background and ongoing notification switches, and the auto-start warning.
 * It is MainActivity's lock state listener, so its lock switch follows the toolbar's lock icon.
 */
public class NavigationDrawerFragment extends Fragment implements LockStateListener {
    /**
     * Static so that WeatherPageFragment can lock the drawer while a detail screen is open. It
     * stays null until setUp runs, and selectItem, showUnitSettings and openRadar all use it.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    LinearLayout llAutoStartManager;
    RelativeLayout rlAutoStartManager;
    /**
     * Hears about lock switch changes made here, tagged "LOCK_DRAWER". It must be set before the
     * lock switch is tapped, because onLockSwitchClicked calls it directly.
     */
    private LockStateListener lockStateListener;
    private Switch lockSwitch;

    /**
     * Implemented by the activity; positions: 0 = my locations, 1 = home page.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ButterKnife.bind(this, view);
        view.findViewById(R.id.tv_drawer_my_locations).setOnClickListener(v -> selectItem(0));
        view.findViewById(R.id.tv_drawer_home).setOnClickListener(v -> selectItem(1));
        view.findViewById(R.id.tv_drawer_units).setOnClickListener(v -> showUnitSettings());
        view.findViewById(R.id.tv_drawer_radar).setOnClickListener(v -> openRadar());
        lockSwitch = view.findViewById(R.id.sw_drawer_lock_screen);
        // A click listener rather than a checked-change listener, so that setChecked from
        // refreshLockState and setLockState never starts or stops the lock screen service.
        lockSwitch.setOnClickListener(v -> onLockSwitchClicked());
        bindSwitch(view, R.id.sw_drawer_dark_background, "KEY_DARK_BACKGROUND_ENABLE",
                (button, isOn) -> EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE));
        bindSwitch(view, R.id.sw_drawer_live_background, "KEY_LIVE_BACKGROUND_ENABLE",
                (button, isOn) -> EventBus.getDefault().post(Event.RECREATE_APP));
        bindSwitch(view, R.id.sw_drawer_ongoing_notification, "KEY_ONGOING_NOTIFICATION_ENABLE",
                (button, isOn) -> onOngoingNotificationChanged(isOn));
        // Shows the stored lock setting before this fragment registers for lock state changes.
        refreshLockState();
        ((MainActivity) getActivity()).setLockStateListener(this);
        return view;
    }

    /**
     * The switch shows the stored setting; a change stores it and then runs action.
     */
    private void bindSwitch(View view, int id, String key, CompoundButton.OnCheckedChangeListener action) {
        Switch settingSwitch = view.findViewById(id);
        // The stored value is applied before the listener is attached, so loading it neither
        // stores it again nor posts an event.
        settingSwitch.setChecked(SharedPreference.getBoolean(getContext(), key, false));
        settingSwitch.setOnCheckedChangeListener((button, isOn) -> {
            // The setting is stored before the action runs, so the event or service that follows
            // sees the new value.
            SharedPreference.setBoolean(getContext(), key, isOn);
            action.onCheckedChanged(button, isOn);
        });
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerView = getActivity().findViewById(fragmentId);
        // The activity sets the toolbar as its action bar right after this, which clears the
        // navigation icon; the menu icon is put back once that is done.
        drawerLayout.post(() -> toolbar.setNavigationIcon(R.drawable.ic_menu));
    }

    public void setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    @Override
    public void setLockState(boolean isOn, String tag) {
        // Moves only the switch. setChecked fires no click listener, so this neither stores the
        // setting nor touches the service, and the tag is ignored.
        lockSwitch.setChecked(isOn);
    }

    public void refreshLockState() {
        lockSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext()));
    }

    public void hideAutoStartWarning() {
        llAutoStartManager.setVisibility(View.GONE);
    }

    public void showAutoStartWarning() {
        llAutoStartManager.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing in the drawer depends on the network.
     */
    public void setNetworkError(boolean networkError) {
    }

    void onViewClicked() {
        AppUtils.showAutoStartDialog(getContext(), ((MainActivity) getActivity()).autoStartListener);
    }

    private void selectItem(int position) {
        // The drawer is closed before the activity switches pages.
        drawerLayout.closeDrawer(drawerView);
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    /**
     * The dialog goes on the back stack, so its Done (onBackPressed) closes just the dialog.
     */
    private void showUnitSettings() {
        drawerLayout.closeDrawer(drawerView);
        // The dialog is shown under the tag "units".
        UnitSettingsDialogFragment.newInstance().show(getFragmentManager().beginTransaction().addToBackStack(null), "units");
    }

    private void openRadar() {
        drawerLayout.closeDrawer(drawerView);
        ((MainActivity) getActivity()).openRadar();
    }

    /**
     * Switching on needs the overlay permission; without it the permission is asked for and
     * MainActivity finishes the switch on its answer (request 1102).
     */
    private void onLockSwitchClicked() {
        boolean isOn = lockSwitch.isChecked();
        if (isOn && !WeatherUtils.canDrawOverlays(getContext())) {
            // Turns the switch back off until the permission is granted, because the setting has
            // not been stored yet.
            lockSwitch.setChecked(false);
            WeatherUtils.requestOverlayPermission(getActivity());
            return;
        }
        // The setting is stored before the service is started or stopped.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", isOn, getContext());
        Intent intent = new Intent(getContext(), ServiceLockScreen.class);
        if (isOn) {
            getContext().startService(intent);
        } else {
            getContext().stopService(intent);
        }
        // Keeps the other lock control in step with this switch.
        lockStateListener.setLockState(isOn, "LOCK_DRAWER");
        ((MainActivity) getActivity()).checkAutoStartManager();
    }

    private void onOngoingNotificationChanged(boolean isOn) {
        if (isOn) {
            // Starting goes through the service's own start helper, while stopping uses a plain
            // stopService.
            OngoingNotificationService.start(getContext(), new Intent());
        } else {
            getContext().stopService(new Intent(getContext(), OngoingNotificationService.class));
        }
        ((MainActivity) getActivity()).checkAutoStartManager();
    }
}
