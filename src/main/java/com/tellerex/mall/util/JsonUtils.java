package com.tellerex.mall.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON转换工具
 * Builds beans from the "datas" text of a reply. JSON keys are the beans' field names. An empty
 * text gives null; text that is not JSON of that shape throws JsonParseException.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }
}
