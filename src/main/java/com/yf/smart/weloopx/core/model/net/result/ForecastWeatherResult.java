package com.yf.smart.weloopx.core.model.net.result;

/** The weather of a city as the server tells it: the city and its sunrise and sunset ("HH:mm"). */
public class ForecastWeatherResult {
    private String cityName;
    private String sunrise;
    private String sunset;

    /**
     * Only the city is set here; sunrise and sunset stay null until filled from elsewhere.
     */
    public ForecastWeatherResult(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
