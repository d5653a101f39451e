package com.example.weight.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    // Reads a yyyy-MM-dd date, which a time may follow; null when it is not one.
    public static Date toDate(String date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date, new ParsePosition(0));
    }
}
