package com.yf.standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server's firmware calls, from its catalogue (firmware.txt beside this file: one
 * firmware per watch model). The watch's context is checked first (1037 when it already runs that
 * version or newer, or the model has none), then the firmware of a model is told, and its image
 * ("WLFW model version\n" and the code, made from the catalogue line) is served.
 */
class FirmwareArea implements StandInServer.Area {
    static final String CATALOGUE = "stubs/com/yf/standin/server/firmware.txt";
    static final int NOTHING_NEW = 1037;
    /** model -> {version, release date, operator, forced, size} */
    final Map<String, String[]> catalogue = new HashMap<>();

    @Override
    public void install(StandInServer server) {
        catalogue.clear();
        try {
            List<String> lines = Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    String[] f = line.split("\\|");
                    catalogue.put(f[0], new String[]{f[1], f[2], f[3], f[4], f[5]});
                }
            }
        } catch (IOException e) {
            StandInServer.log("no firmware catalogue: " + e);
        }
        server.on("/firmware/context", call -> {
            call.user();
            String[] firmware = firmware(call.param("modelNumber"));
            if (compare(firmware[0], call.param("deviceSoftVersion")) <= 0) {
                throw new StandInServer.Failure(NOTHING_NEW, "The watch runs the newest firmware");
            }
            return new HashMap<>();
        });
        server.on("/firmware/check", call -> {
            call.user();
            String model = call.param("model");
            String[] firmware = firmware(model);
            Map<String, Object> answer = new HashMap<>();
            answer.put("version", firmware[0]);
            try {
                answer.put("releaseDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(firmware[1]).getTime());
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
            answer.put("operator", firmware[2]);
            answer.put("forceUpgrade", Boolean.parseBoolean(firmware[3]));
            answer.put("url", "/firmware/image?model=" + model);
            return answer;
        });
        server.onFile("/firmware/image", call -> {
            call.user();
            String model = call.param("model");
            String[] firmware = firmware(model);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] header = ("WLFW " + model + " " + firmware[0] + "\n").getBytes(StandardCharsets.UTF_8);
            image.write(header, 0, header.length);
            byte[] code = new byte[Integer.parseInt(firmware[4]) - header.length];
            // After the header, this stub fills the image with pseudo-random bytes, where a real
            // firmware server would serve an actual watch program. The bytes are seeded from the
            // model and version, so a given catalogue line yields the same bytes on every run, and
            // the whole image is as long as the catalogue's size field.
            new Random((model + firmware[0]).hashCode()).nextBytes(code);
            image.write(code, 0, code.length);
            return image.toByteArray();
        });
    }

    private String[] firmware(String model) throws StandInServer.Failure {
        String[] firmware = catalogue.get(model);
        if (firmware == null) {
            throw new StandInServer.Failure(NOTHING_NEW, "No firmware for " + model);
        }
        return firmware;
    }

    /** Compares versions by their numbers: "V 4.90" > "V 4.80". */
    static int compare(String a, String b) {
        Matcher ma = Pattern.compile("[0-9]+").matcher(a);
        Matcher mb = Pattern.compile("[0-9]+").matcher(b);
        while (true) {
            boolean ha = ma.find();
            boolean hb = mb.find();
            if (!ha || !hb) {
                return ha ? 1 : hb ? -1 : 0;
            }
            int c = Long.compare(Long.parseLong(ma.group()), Long.parseLong(mb.group()));
            if (c != 0) {
                return c;
            }
        }
    }
}
