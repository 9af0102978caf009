package com.dranonor.taxislibres.tools;

import java.util.Date;

public class TimestampConverter {
    /**
     * Values are epoch milliseconds. Null maps to null in both directions.
     */
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
