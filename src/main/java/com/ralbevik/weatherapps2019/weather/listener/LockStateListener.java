package com.ralbevik.weatherapps2019.weather.listener;

/**
 * Told when the lock screen is switched on or off, so every lock control shows the same state.
 */
public interface LockStateListener {
    /**
     * isOn is the lock screen's new state.
     */
    void setLockState(boolean isOn, String tag);
}
