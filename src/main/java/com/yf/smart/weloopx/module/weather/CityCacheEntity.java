package com.yf.smart.weloopx.module.weather;

/** The weather city kept on this phone. */
public class CityCacheEntity {
    /**
     * Empty when no city is kept on this phone.
     */
    private final String cityName;

    CityCacheEntity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
