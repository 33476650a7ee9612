/*
 * Fetches the city list from the server through UserManager.post, keeps it in one shared instance,
 * and answers name searches from that kept list, so searches find nothing until a load has
 * succeeded.
 */
package com.yf.smart.weloopx.core.model;

import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The cities the server has weather for: loaded once, then searched by name. */
public class CityManager {
    private static final CityManager instance = new CityManager();
    private List<ChinaCityEntity> cities = new ArrayList<>();

    /**
     * The shape of the server's answer: an object whose cities field holds the list.
     */
    private static class CityList {
        List<ChinaCityEntity> cities;
    }

    public static CityManager getInstance() {
        return instance;
    }

    public void loadCities(final CityCallback<List<ChinaCityEntity>> callback) {
        UserManager.getInstance().post("/city/list", Collections.<String, String>emptyMap(), null, CityList.class,
                new CityCallback<CityList>() {
                    @Override
                    public void onSuccess(CityList result) {
                        // Each successful load replaces the kept list, and the caller is handed
                        // that same list.
                        cities = result.cities;
                        callback.onSuccess(cities);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /** The loaded cities whose name contains the text. */
    public List<ChinaCityEntity> searchCities(String name) {
        List<ChinaCityEntity> found = new ArrayList<>();
        for (ChinaCityEntity city : cities) {
            // A plain, case-sensitive substring test on the trimmed text; blank text trims to an
            // empty string, which every name contains, so it returns all cities.
            if (city.getName().contains(name.trim())) {
                found.add(city);
            }
        }
        return found;
    }
}
