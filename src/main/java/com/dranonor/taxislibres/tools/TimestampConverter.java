/*
 * Room type converters that map Date to and from epoch milliseconds as Long, passing null through
 * both ways so nullable date columns stay null.
 */
package com.dranonor.taxislibres.tools;

import androidx.room.TypeConverter;

import java.util.Date;

public class TimestampConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
