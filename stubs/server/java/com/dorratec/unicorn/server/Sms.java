package com.dorratec.unicorn.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The SMS gateway, a device the stand-in cannot reach: it makes a random 6-digit code per phone and
 * purpose, prints it as "SMS phone code" and checks it once; tests read it back.
 */
class Sms {

    private static final long VALID_MS = 5 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, String> last = new HashMap<>();

    /** Sends a new code for this phone and purpose; an earlier one of the same purpose goes stale. */
    void send(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + purpose, code);
        sentAt.put(phone + "/" + purpose, System.currentTimeMillis());
        last.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
    }

    /** Null when the code is right (it is then used up), else the message to show. */
    String check(String phone, String purpose, String code) {
        String key = phone + "/" + purpose;
        String expected = codes.get(key);
        if (expected == null || System.currentTimeMillis() - sentAt.get(key) > VALID_MS) {
            return "验证码已失效，请重新获取";
        }
        if (!expected.equals(code)) {
            return "验证码错误";
        }
        codes.remove(key);
        return null;
    }

    String last(String phone) {
        return last.get(phone);
    }
}
