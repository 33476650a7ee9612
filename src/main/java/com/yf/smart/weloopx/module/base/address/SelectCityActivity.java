/*
 * The screen builds its views in code, registers itself with the presenter as the view, then has
 * the presenter load the cities. Loaded lists and search results both fill the one list the
 * adapter shows. Picking a row saves that city through the presenter, and only a successful save
 * syncs the weather and closes the screen.
 */
package com.yf.smart.weloopx.module.base.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.device.module.setting.feature.CityListView;
import com.yf.smart.weloopx.module.device.module.setting.feature.WeatherCityPresenter;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather city list with a search. A picked city becomes the weather city (server and phone),
 * its weather is fetched, and the screen returns "isChoiceCity".
 */
public class SelectCityActivity extends BaseActivity implements CityListView {
    private final WeatherCityPresenter presenter = new WeatherCityPresenter();
    /**
     * The adapter's backing list; clicks index into it, so a row maps to the city it shows.
     */
    private final List<ChinaCityEntity> shown = new ArrayList<>();
    private ArrayAdapter<ChinaCityEntity> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String current = presenter.getCityName();
        // An empty saved city name falls back to the real-time weather title.
        setTitle(current.isEmpty() ? getString(R.string.real_time_weather) : current);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setId(R.id.etCitySearch);
        search.setHint(R.string.city_search);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each edit sends the whole current text to the presenter, which answers through
                // showCityResults.
                presenter.showCity(s.toString());
            }
        });
        root.addView(search);
        ListView list = new ListView(this);
        list.setId(R.id.lvCities);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, shown);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(shown.get(position).getName()));
        root.addView(list);
        setContentView(root);
        // The view is set only after the adapter exists, because results arrive in showCities or
        // showCityResults, and both use the adapter.
        presenter.setView(this);
        presenter.loadChinaCities();
    }

    private void choose(String name) {
        presenter.saveWeatherCity(new WeatherManager.WeatherCallback() {
            @Override
            public void onSuccess() {
                // The weather is synced, the result flag set and the screen closed. On error the
                // message is shown instead, and the screen stays open for another pick.
                presenter.syncWeather();
                setResult(RESULT_OK, new Intent().putExtra("isChoiceCity", true));
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        }, name);
    }

    @Override
    public void showCities(List<ChinaCityEntity> list) {
        showCityResults(list);
    }

    @Override
    public void showLoadError(int code) {
        showToast(getString(R.string.city_load_failed, code));
    }

    @Override
    public void showCityResults(List<ChinaCityEntity> results) {
        // Cleared and refilled in place, since the adapter holds this same list.
        shown.clear();
        shown.addAll(results);
        adapter.notifyDataSetChanged();
    }
}
