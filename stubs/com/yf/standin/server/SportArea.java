package com.yf.standin.server;

import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server's sport calls: the sport tab's banners, the upload of synced sport records (the
 * summary as parameters, the record's detail file as the body) and of the watch's per-minute
 * records (the body, as the watch gives them), statistics of a period computed from the user's
 * records, minutes and step goal, and a record's detail file.
 */
class SportArea implements StandInServer.Area {
    /** Each user's records by uuid. */
    private final Map<StandInServer.Account, Map<String, Record>> records = new ConcurrentHashMap<>();
    /** Each user's steps by minute (timestamp in seconds). */
    private final Map<StandInServer.Account, Map<Long, Integer>> minutes = new ConcurrentHashMap<>();
    /** The banners shown to every user (a test may change them). */
    static final List<Map<String, String>> BANNERS = new ArrayList<>();

    static class Record {
        int mode;
        long start;
        int duration;
        int distance;
        int calorie;
        byte[] detail;
    }

    @Override
    public void install(StandInServer server) {
        records.clear();
        minutes.clear();
        BANNERS.clear();
        Map<String, String> guide = new HashMap<>(); // no link: a tap opens the app's guide
        BANNERS.add(guide);
        server.on("/sport/banners", call -> {
            call.user();
            Map<String, Object> answer = new HashMap<>();
            answer.put("banners", BANNERS);
            return answer;
        });
        server.on("/sport/upload", call -> {
            Record r = new Record();
            r.mode = Integer.parseInt(call.param("mode"));
            r.start = Long.parseLong(call.param("startTime"));
            r.duration = Integer.parseInt(call.param("duration"));
            r.distance = Integer.parseInt(call.param("distance"));
            r.calorie = Integer.parseInt(call.param("calorie"));
            r.detail = call.body;
            records.computeIfAbsent(call.user(), a -> new ConcurrentHashMap<>()).put(call.param("uuid"), r);
            return new HashMap<>();
        });
        server.on("/sport/minutes", call -> {
            Map<Long, Integer> steps = minutes.computeIfAbsent(call.user(), a -> new ConcurrentHashMap<>());
            // 12 bytes a minute: u32 timestamp, u16 steps, then distance, calories, energy
            for (ByteBuffer in = ByteBuffer.wrap(call.body); in.remaining() >= 12; in.position(in.position() + 6)) {
                steps.put(in.getInt() & 0xFFFFFFFFL, in.getShort() & 0xFFFF);
            }
            return new HashMap<>();
        });
        server.on("/sport/statistics", this::statistics);
        server.onFile("/sport/detail", call -> {
            Record r = records.getOrDefault(call.user(), new HashMap<>()).get(call.param("labelId"));
            if (r == null) {
                throw new StandInServer.Failure(404, "No such record");
            }
            return r.detail;
        });
    }

    /** Level 2 (week) and 3 (month) give one item a day, level 4 (year) one a month. */
    private Map<String, Object> statistics(StandInServer.Call call) throws StandInServer.Failure {
        int level = Integer.parseInt(call.param("level"));
        LocalDate first = LocalDate.parse(call.param("startDate"));
        LocalDate last = LocalDate.parse(call.param("endDate"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (LocalDate d = first; !d.isAfter(last); d = level == 4 ? d.plusMonths(1) : d.plusDays(1)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("distance", 0);
            items.add(item);
        }
        int max = 0;
        int count = 0;
        int duration = 0;
        int calorie = 0;
        for (Record r : records.getOrDefault(call.user(), new HashMap<>()).values()) {
            LocalDate day = java.time.Instant.ofEpochSecond(r.start).atZone(ZoneId.systemDefault()).toLocalDate();
            if (day.isBefore(first) || day.isAfter(last)) {
                continue;
            }
            Map<String, Object> item = items.get(level == 4 ? day.getMonthValue() - first.getMonthValue()
                    : (int) (day.toEpochDay() - first.toEpochDay()));
            item.put("distance", (int) item.get("distance") + r.distance);
            max = Math.max(max, (int) item.get("distance"));
            count++;
            duration += r.duration;
            calorie += r.calorie;
        }
        Map<LocalDate, Integer> daySteps = new HashMap<>();
        for (Map.Entry<Long, Integer> m : minutes.getOrDefault(call.user(), new HashMap<>()).entrySet()) {
            LocalDate day = java.time.Instant.ofEpochSecond(m.getKey()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (!day.isBefore(first) && !day.isAfter(last)) {
                daySteps.merge(day, m.getValue(), Integer::sum);
            }
        }
        int goal = (int) call.user().profile.getOrDefault("stepValue", 0);
        int periodDays = (int) (last.toEpochDay() - first.toEpochDay() + 1);
        Map<String, Object> detail = new HashMap<>();
        detail.put("maxHighValue", max);
        detail.put("reachDays", daySteps.values().stream().filter(s -> s >= goal).count());
        detail.put("dailySteps", daySteps.values().stream().mapToInt(Integer::intValue).sum() / periodDays);
        detail.put("dailyCalorie", calorie / periodDays);
        detail.put("sportCount", count);
        detail.put("sportDuration", duration);
        detail.put("sportCalorie", calorie);
        Map<String, Object> answer = new HashMap<>();
        answer.put("firstDate", first.toString());
        answer.put("dateLevel", level);
        answer.put("motionItemList", items);
        answer.put("motionDetailEntity", detail);
        return answer;
    }
}
