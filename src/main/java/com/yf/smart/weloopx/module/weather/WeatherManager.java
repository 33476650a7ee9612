package com.yf.smart.weloopx.module.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.params.WeatherParam;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.util.net.ServerResult;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.SyncWeatherSwitchEvent;

import java.nio.charset.Charset;
import java.util.Collections;

/**
 * The weather city (picked by hand, kept on this phone and the server) and its weather: fetched
 * from the server and, while weather is on or when the watch asks, sent to the watch as
 * [sunrise h, m][sunset h, m][city].
 */
public class WeatherManager {
    private static WeatherManager instance;
    private ForecastWeatherResult weatherData;
    private boolean enabled;

    public interface WeatherCallback {
        void onSuccess();

        void onError(int code, String msg);
    }

    private WeatherManager() {
        // Starts from the kept city, so getWeatherData() has a value before the first fetch.
        weatherData = new ForecastWeatherResult(getCityName());
        EventBus.getInstance().register(this);
        // The watch asks for the weather through the Bluetooth service's "battery" observers (code 5).
        BroadcastProxy.getInstance().addObserver("battery", (type, args) -> {
            // A watch request sends to the watch whether or not weather is switched on here.
            if (((byte[]) args[0])[0] == 0x05) {
                sync(true);
            }
        });
    }

    /**
     * Synchronized, so the bus registration and the Bluetooth observer are added only once.
     */
    public static synchronized WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    /** The weather of the city, or one with no city yet. */
    public ForecastWeatherResult getWeatherData() {
        return weatherData;
    }

    public CityCacheEntity getCityCache() {
        // Read from preferences each time, so a city saved by updateCity() shows at once.
        return new CityCacheEntity(prefs().getString("city", ""));
    }

    public String getCityName() {
        return getCityCache().getCityName();
    }

    /** Keeps the city on this phone; its weather follows with sync(). */
    public void updateCity(String name) {
        prefs().edit().putString("city", name).apply();
        // The old city's weather is dropped; the new city has none until the next sync.
        weatherData = new ForecastWeatherResult(name);
    }

    public void setWeatherEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Makes the city the user's weather city on the server, then here. */
    public void saveCity(final WeatherCallback callback, final String name) {
        UserManager.getInstance().post("/weather/city", Collections.singletonMap("city", name), null, ServerResult.class,
                new CityCallback<ServerResult>() {
                    @Override
                    public void onSuccess(ServerResult result) {
                        // The phone keeps the city only after the server has accepted it. On error
                        // nothing changes here.
                        updateCity(name);
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /** Fetches the city's weather; while weather is on it then goes to the watch. */
    public void sync() {
        sync(enabled);
    }

    private void sync(final boolean toWatch) {
        // With no city, nothing is fetched or sent.
        if (TextUtils.isEmpty(getCityName())) {
            return;
        }
        UserManager.getInstance().post("/weather/forecast", Collections.singletonMap("city", getCityName()), null,
                ForecastWeatherResult.class, new CityCallback<ForecastWeatherResult>() {
                    @Override
                    public void onSuccess(ForecastWeatherResult result) {
                        weatherData = result;
                        // Posted before sending, so screens update even when nothing goes to the
                        // watch.
                        EventBus.getInstance().post(new LocationCityEvent());
                        if (toWatch) {
                            send(result);
                        }
                    }

                    // A failed fetch keeps the previous weather and sends nothing.
                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }

    private static void send(ForecastWeatherResult weather) {
        // Times are "h:m" text and each part must fit in a byte, e.g. "6:42" gives 6 and 42. Any
        // other form throws.
        String[] rise = weather.getSunrise().split(":");
        String[] set = weather.getSunset().split(":");
        // The UTF-8 city follows the four time bytes, e.g. a 5-byte name makes a 9-byte packet.
        byte[] city = weather.getCityName().getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[4 + city.length];
        data[0] = Byte.parseByte(rise[0]);
        data[1] = Byte.parseByte(rise[1]);
        data[2] = Byte.parseByte(set[0]);
        data[3] = Byte.parseByte(set[1]);
        System.arraycopy(city, 0, data, 4, city.length);
        WeatherParam param = new WeatherParam();
        param.setData(data);
        DeviceManager.getInstance().sendCommand(CommandType.sendWeather, param, null);
    }

    /** Weather was switched on or off on the watch. */
    @Subscribe
    public void onWeatherSwitch(SyncWeatherSwitchEvent event) {
        // Switching off sends nothing more. Switching on fetches the weather and sends it.
        enabled = event.isEnabled();
        if (enabled) {
            sync();
        }
    }
}
