/*
 * Declares the callbacks a city-picker screen gets: the full city list, a load error code, and
 * search results.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.List;

public interface CityListView {
    void showCities(List<ChinaCityEntity> list);

    void showLoadError(int code);

    void showCityResults(List<ChinaCityEntity> results);
}
