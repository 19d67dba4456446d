package com.ralbevik.weatherapps2019.weather.listener;

/**
 * Called once a minute from MainActivity's ACTION_TIME_TICK receiver.
 */
public interface TimeTickHandler {
    /**
     * ACTION_TIME_TICK is sent at each change of minute while its receiver is registered.
     */
    void onTimeTick();
}
