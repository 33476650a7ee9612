package com.yf.standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server's account calls: SMS codes, register, log in, new password, log out, token
 * check, register date, profile saving; and the app log upload. While the server's maintenance
 * message is set, a log-in answers 2020 with the session and that message.
 */
class AccountArea implements StandInServer.Area {
    static final String CODE_REGISTER = "1";
    static final String CODE_FORGET_PASSWORD = "2";
    private static final String[] PROFILE = {"nickname", "sex", "birthday", "stature", "weight", "stepValue"};
    private final SecureRandom random = new SecureRandom();
    private StandInServer server;

    @Override
    public void install(StandInServer server) {
        this.server = server;
        server.on("/account/code", this::sendCode);
        server.on("/account/register", this::register);
        server.on("/account/login", this::login);
        server.on("/account/resetPassword", this::resetPassword);
        server.on("/account/logout", call -> {
            server.tokens.remove(call.params.get("accessToken"));
            return new HashMap<>();
        });
        server.on("/account/checkToken", call -> answer("tokenIsValid",
                server.tokens.containsKey(String.valueOf(call.params.get("accessToken"))) ? "Y" : "N"));
        server.on("/account/registerDate", call -> answer("registerDate", call.user().registerDate));
        server.on("/account/saveProfile", this::saveProfile);
        server.on("/log/upload", call -> {
            String name = call.param("name") + "-" + server.uploads.size();
            server.uploads.put(name, call.body);
            StandInServer.log("log upload " + name + ": " + call.body.length + " bytes");
            return new HashMap<>();
        });
    }

    private Map<String, Object> sendCode(StandInServer.Call call) throws StandInServer.Failure {
        String mobile = call.param("mobile");
        String type = call.param("type");
        boolean known = server.accounts.containsKey(mobile);
        if (CODE_REGISTER.equals(type) && known) {
            throw new StandInServer.Failure(1002, "This phone number is already registered");
        }
        if (CODE_FORGET_PASSWORD.equals(type) && !known) {
            throw new StandInServer.Failure(1004, "No account with this phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        server.smsCodes.put(mobile + "/" + type, code);
        StandInServer.log("SMS to " + mobile + ": your code is " + code + " (type " + type + ")");
        return new HashMap<>();
    }

    /** Uses up the SMS code of the type sent to the call's phone, or fails. */
    private void checkCode(StandInServer.Call call, String type) throws StandInServer.Failure {
        String key = call.param("mobile") + "/" + type;
        if (!call.param("checkCode").equals(server.smsCodes.get(key))) {
            throw new StandInServer.Failure(1003, "The SMS code is wrong or has expired");
        }
        server.smsCodes.remove(key);
    }

    private Map<String, Object> register(StandInServer.Call call) throws StandInServer.Failure {
        checkCode(call, CODE_REGISTER);
        StandInServer.Account account = new StandInServer.Account();
        account.userId = UUID.randomUUID().toString();
        account.mobile = call.param("mobile");
        account.registerDate = LocalDate.now().toString();
        setPassword(account, call.param("pwd"));
        if (server.accounts.putIfAbsent(account.mobile, account) != null) {
            throw new StandInServer.Failure(1002, "This phone number is already registered");
        }
        return session(account);
    }

    private Map<String, Object> login(StandInServer.Call call) throws StandInServer.Failure {
        StandInServer.Account account = server.accounts.get(call.param("mobile"));
        if (account == null || !hash(account.salt, call.param("pwd")).equals(account.passwordHash)) {
            throw new StandInServer.Failure(1001, "Wrong phone number or password");
        }
        Map<String, Object> session = session(account);
        if (server.maintenance != null) {
            session.put("result", 2020);
            session.put("msg", server.maintenance);
        }
        return session;
    }

    private Map<String, Object> resetPassword(StandInServer.Call call) throws StandInServer.Failure {
        checkCode(call, CODE_FORGET_PASSWORD);
        StandInServer.Account account = server.accounts.get(call.param("mobile"));
        if (account == null) {
            throw new StandInServer.Failure(1004, "No account with this phone number");
        }
        setPassword(account, call.param("pwd"));
        server.tokens.values().removeIf(a -> a == account);
        return new HashMap<>();
    }

    private Map<String, Object> saveProfile(StandInServer.Call call) throws StandInServer.Failure {
        StandInServer.Account account = call.user();
        for (String field : PROFILE) {
            String value = call.params.get(field);
            if (value != null) {
                account.profile.put(field, field.equals("nickname") || field.equals("birthday")
                        ? value : Integer.valueOf(value));
            }
        }
        return answer("mobile", account.mobile, account.profile);
    }

    /** A new access token for the account, with its id and profile. */
    private Map<String, Object> session(StandInServer.Account account) {
        String token = UUID.randomUUID().toString();
        server.tokens.put(token, account);
        Map<String, Object> answer = new HashMap<>();
        answer.put("userId", account.userId);
        answer.put("accessToken", token);
        answer.put("userEntity", answer("mobile", account.mobile, account.profile));
        return answer;
    }

    private void setPassword(StandInServer.Account account, String pwdHash) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        account.salt = hex(salt);
        account.passwordHash = hash(account.salt, pwdHash);
    }

    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> answer(String key, Object value, Map<String, Object> more) {
        Map<String, Object> answer = answer(key, value);
        answer.putAll(more);
        return answer;
    }
}
