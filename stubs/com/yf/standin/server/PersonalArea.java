package com.yf.standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server's Me-tab calls, on the user's profile: personal data (medals and personal bests
 * kept in the profile), messages, avatar upload (then served at the address it answers), phone
 * binding; and the relays to WeChat sport (bind ticket, bind state, steps) and QQ Health (steps).
 * WeChat's side is not here: a user is bound once the profile's "wechatSport" is 1 (what WeChat's
 * server tells after the user follows the official account with the ticket). Also the about page.
 */
class PersonalArea implements StandInServer.Area {
    /** Salt of the WeChat sport calls' signature; the app signs with the same. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final String CODE_BIND_PHONE = "3";
    private static final String[] DATA = {"medal", "bestSteps", "bestDistance", "bestDuration", "bestCalorie"};
    /** The about page (About us opens it in the in-app browser). */
    private static final String ABOUT = "<html><head><title>About us</title></head><body><h1>WeLoopX</h1>"
            + "<p>The phone side of a Bluetooth sports watch: sport records, statistics, watch settings.</p></body></html>";

    @Override
    public void install(StandInServer server) {
        server.onFile("/about", call -> ABOUT.getBytes(StandardCharsets.UTF_8));
        server.on("/personal/data", call -> {
            StandInServer.Account account = call.user();
            Map<String, Object> answer = new HashMap<>();
            answer.put("nickname", account.profile.get("nickname"));
            for (String field : DATA) {
                answer.put(field, account.profile.getOrDefault(field, 0));
            }
            return answer;
        });
        server.on("/personal/messageCount", call -> {
            StandInServer.Account account = call.user();
            return answer("count", messages(account).size() - (int) account.profile.getOrDefault("messagesRead", 0));
        });
        server.on("/personal/messages", call -> {
            StandInServer.Account account = call.user();
            account.profile.put("messagesRead", messages(account).size());
            return answer("messages", messages(account));
        });
        server.on("/personal/avatar", call -> {
            StandInServer.Account account = call.user();
            if (call.body.length == 0) {
                throw new StandInServer.Failure(1005, "Missing parameter: avatar");
            }
            String name = "avatar-" + account.userId + ".jpg";
            server.uploads.put(name, call.body);
            server.onFile("/uploads/" + name, file -> server.uploads.get(name));
            account.profile.put("headPicAddress", server.url() + "/uploads/" + name);
            return profile(account);
        });
        server.on("/personal/bindPhone", call -> {
            StandInServer.Account account = call.user();
            String mobile = call.param("mobile");
            String key = mobile + "/" + CODE_BIND_PHONE;
            if (!call.param("checkCode").equals(server.smsCodes.get(key))) {
                throw new StandInServer.Failure(1003, "The SMS code is wrong or has expired");
            }
            if (server.accounts.putIfAbsent(mobile, account) != null) {
                throw new StandInServer.Failure(1002, "This phone number is already registered");
            }
            server.smsCodes.remove(key);
            server.accounts.remove(account.mobile);
            account.mobile = mobile;
            return profile(account);
        });
        server.on("/wechat/sport/bind", call -> {
            StandInServer.Account account = signed(call, "uids");
            String ticket = UUID.randomUUID().toString();
            account.profile.put("wechatTicket", ticket);
            Map<String, Object> answer = answer("status", 1);
            answer.put("data", ticket);
            return answer;
        });
        server.on("/wechat/sport/state", call -> answer("status", bound(signed(call, "uids")) ? 1 : 0));
        server.on("/wechat/sport/step", call -> {
            StandInServer.Account account = signed(call, "step", "uids");
            if (!bound(account)) {
                return answer("status", 0);
            }
            account.profile.put("wechatSteps", Integer.valueOf(call.param("step")));
            return answer("status", 1);
        });
        server.on("/qqhealth/steps", call -> {
            StandInServer.Account account = call.user();
            account.profile.put("qqHealthSteps", call.param("date") + ":" + Integer.valueOf(call.param("steps")));
            return new HashMap<>();
        });
    }

    @SuppressWarnings("unchecked")
    private static List<String> messages(StandInServer.Account account) {
        return (List<String>) account.profile.computeIfAbsent("messages", k -> new ArrayList<String>());
    }

    private static boolean bound(StandInServer.Account account) {
        return Integer.valueOf(1).equals(account.profile.get("wechatSport"));
    }

    /** The caller's account, once the call's uids is its id and its sign matches the fields. */
    private static StandInServer.Account signed(StandInServer.Call call, String... fields) throws StandInServer.Failure {
        StandInServer.Account account = call.user();
        StringBuilder plain = new StringBuilder();
        for (String field : fields) {
            plain.append(field).append('=').append(call.param(field)).append('&');
        }
        if (!account.userId.equals(call.param("uids")) || !md5(plain + SIGN_SALT).equals(call.param("sign"))) {
            throw new StandInServer.Failure(1006, "Wrong signature");
        }
        return account;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> profile(StandInServer.Account account) {
        Map<String, Object> answer = new HashMap<>(account.profile);
        answer.put("mobile", account.mobile);
        return answer;
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put(key, value);
        return answer;
    }
}
