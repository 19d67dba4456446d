package com.ralbevik.weatherapps2019.models;

/**
 * Messages posted on the EventBus to the main screen.
 */
public enum Event {
    /**
     * DARK_BACKGROUND_ENABLE and RECREATE_APP are posted by the drawer switches, after the setting
     * is stored.
     */
    DARK_BACKGROUND_ENABLE, RECREATE_APP, OPEN_NAV_MENU, CHECK_AUTO_START_MANAGER
}
