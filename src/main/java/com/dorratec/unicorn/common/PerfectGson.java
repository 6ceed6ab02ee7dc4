package com.dorratec.unicorn.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * The one Gson the network layer shares. A plain Gson reads every number inside an untyped value
 * (ResultJson's D) as a double, so a whole number 12 would come back as "12.0" when D is written
 * out again by getDataJson. This one keeps whole numbers as longs and only fractions as doubles.
 */
public class PerfectGson {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create();
        }
        return gson;
    }
}
