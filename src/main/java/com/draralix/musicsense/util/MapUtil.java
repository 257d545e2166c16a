package com.draralix.musicsense.util;

import java.util.LinkedHashMap;

/**
 * Builds the request body maps: MapUtil.asMap("a", x).add("b", y). The map stays mutable and keeps
 * the order of the calls.
 */
public class MapUtil {

    public static Builder asMap(String key, String value) {
        return new Builder().add(key, value);
    }

    public static class Builder extends LinkedHashMap<String, String> {

        /**
         * A null value is sent as an empty string, because the form encoder takes no null.
         */
        public Builder add(String key, String value) {
            put(key, value == null ? "" : value);
            return this;
        }
    }
}
