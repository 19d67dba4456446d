package com.ralbevik.weatherapps2019.models.weather;

/**
 * A forecast as the forecast service sends it, plus the time it was fetched.
 */
public class WeatherEntity {
    private String timezone;
    /**
     * Hours from UTC, as text (may be fractional).
     */
    private String offset;
    private double latitude;
    private double longitude;
    /**
     * currently, hourly and daily stay null when the response lacks that block.
     */
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * When the forecast was fetched, in milliseconds.
     */
    private long updatedTime;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * This is the only setter. Every other field comes from the parsed response, and the fetch
     * time is stamped on afterwards.
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
