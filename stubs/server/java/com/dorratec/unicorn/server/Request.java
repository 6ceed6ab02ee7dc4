package com.dorratec.unicorn.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One command as the app sent it: c, t, the d parameters, the signed-in member (null when t is no
 * live session) and the files of a multipart upload.
 */
public class Request {

    /** A file part of a multipart upload. */
    public static class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final Backend backend;
    public final State state;
    public final String c;
    public final String t;
    /*** d as sent: mostly an object, sometimes an array */
    public final JsonElement d;
    public final Member member;
    public final Map<String, Upload> uploads;

    Request(Backend backend, String c, String t, JsonElement d, Member member, Map<String, Upload> uploads) {
        this.backend = backend;
        this.state = backend.state;
        this.c = c;
        this.t = t;
        this.d = d;
        this.member = member;
        this.uploads = uploads;
    }

    /** A parameter as text ("" when absent). */
    public String str(String key) {
        JsonObject o = d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A parameter as a whole number, or def when absent or not a number. */
    public int num(String key, int def) {
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean has(String key) {
        return !str(key).isEmpty();
    }
}
