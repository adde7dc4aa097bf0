/*
 * Gives out one Gson created when the class loads, so callers reuse it rather than building their
 * own.
 */
package com.zj.swtxgl.network;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
