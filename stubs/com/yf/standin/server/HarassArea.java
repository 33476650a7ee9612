package com.yf.standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Stand-in server's harassing-number list (harass.txt beside this file, one number a line), open to all. */
class HarassArea implements StandInServer.Area {
    static final String LIST = "stubs/com/yf/standin/server/harass.txt";

    @Override
    public void install(StandInServer server) {
        server.on("/harass/database", call -> {
            Map<String, Object> answer = new HashMap<>();
            try {
                answer.put("numbers", Files.readAllLines(Paths.get(LIST), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new StandInServer.Failure(500, "No list: " + e);
            }
            return answer;
        });
    }
}
