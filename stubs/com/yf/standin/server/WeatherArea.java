package com.yf.standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server's weather calls: the cities it knows (name, province, position; the city list
 * gives all three, the app finds the city nearest the phone with it), the user's weather city,
 * and a city's weather for today: its sunrise and sunset (China time), worked out from its
 * position with the sunrise equation.
 */
class WeatherArea implements StandInServer.Area {
    /** name -> {province, latitude, longitude} */
    private static final Map<String, Object[]> CITIES = new LinkedHashMap<>();
    /** Each user's weather city. */
    final Map<StandInServer.Account, String> userCities = new ConcurrentHashMap<>();

    static {
        city("北京", "北京", 39.90, 116.40);
        city("上海", "上海", 31.23, 121.47);
        city("广州", "广东", 23.13, 113.26);
        city("深圳", "广东", 22.54, 114.06);
        city("杭州", "浙江", 30.27, 120.15);
        city("成都", "四川", 30.57, 104.07);
        city("武汉", "湖北", 30.59, 114.31);
        city("西安", "陕西", 34.34, 108.94);
    }

    private static void city(String name, String province, double latitude, double longitude) {
        CITIES.put(name, new Object[]{province, latitude, longitude});
    }

    @Override
    public void install(StandInServer server) {
        userCities.clear();
        server.on("/city/list", call -> {
            call.user();
            List<Map<String, Object>> cities = new ArrayList<>();
            for (Map.Entry<String, Object[]> e : CITIES.entrySet()) {
                Map<String, Object> city = new HashMap<>();
                city.put("name", e.getKey());
                city.put("province", e.getValue()[0]);
                city.put("latitude", e.getValue()[1]);
                city.put("longitude", e.getValue()[2]);
                cities.add(city);
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("cities", cities);
            return answer;
        });
        server.on("/weather/city", call -> {
            userCities.put(call.user(), known(call.param("city")));
            return new HashMap<>();
        });
        server.on("/weather/forecast", call -> {
            call.user();
            String name = known(call.param("city"));
            Object[] city = CITIES.get(name);
            int day = LocalDate.now().getDayOfYear();
            Map<String, Object> answer = new HashMap<>();
            answer.put("cityName", name);
            answer.put("sunrise", sun(day, (Double) city[1], (Double) city[2], true));
            answer.put("sunset", sun(day, (Double) city[1], (Double) city[2], false));
            return answer;
        });
    }

    private static String known(String name) throws StandInServer.Failure {
        if (!CITIES.containsKey(name)) {
            throw new StandInServer.Failure(1040, "Unknown city: " + name);
        }
        return name;
    }

    /** Sunrise or sunset ("HH:mm", UTC+8) on a day of the year (Almanac for Computers). */
    static String sun(int day, double latitude, double longitude, boolean rise) {
        double lngHour = longitude / 15;
        double t = day + ((rise ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = (m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634 + 360) % 360;
        double ra = (Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))) + 360) % 360;
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(latitude)) / (cosDec * Math.cos(Math.toRadians(latitude)));
        double h = Math.toDegrees(Math.acos(cosH));
        double local = (((rise ? 360 - h : h) / 15 + ra - 0.06571 * t - 6.622 - lngHour + 8) % 24 + 24) % 24;
        int minutes = (int) Math.round(local * 60) % (24 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }
}
