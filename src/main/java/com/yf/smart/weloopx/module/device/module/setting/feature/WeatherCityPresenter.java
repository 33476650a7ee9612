/*
 * Connects a city-selection screen to the singleton CityManager and WeatherManager. City loading
 * and searching report back through the CityListView, while the weather calls simply forward to
 * WeatherManager.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.util.List;

public class WeatherCityPresenter extends BasePresenter {

    CityListView view;

    /**
     * Must be called before showCity or loadChinaCities, since both write to view without checking
     * it.
     */
    public void setView(CityListView view) {
        this.view = view;
    }

    public void saveWeatherCity(WeatherManager.WeatherCallback callback, String name) {
        WeatherManager.getInstance().saveCity(callback, name);
    }

    public void syncWeather() {
        WeatherManager.getInstance().sync();
    }

    public String getCityName() {
        return WeatherManager.getInstance().getCityName();
    }

    public void setCity(String name) {
        WeatherManager.getInstance().updateCity(name);
    }

    /**
     * The search runs synchronously on the caller's thread, and its result goes straight to the
     * view.
     */
    public void showCity(String name) {
        List<ChinaCityEntity> results = CityManager.getInstance().searchCities(name);
        view.showCityResults(results);
    }

    /**
     * Loading is asynchronous: exactly one of showCities or showLoadError is expected per call,
     * depending on the callback CityManager invokes.
     */
    public void loadChinaCities() {
        CityManager.getInstance().loadCities(new CityCallback<List<ChinaCityEntity>>() {

            @Override
            public void onSuccess(List<ChinaCityEntity> data) {
                view.showCities(data);
            }

            @Override
            public void onError(int errCode, String message) {
                view.showLoadError(errCode);
            }
        });
    }

    public void setWeatherEnabled(boolean isEnabled) {
        WeatherManager.getInstance().setWeatherEnabled(isEnabled);
    }
}
