package com.ixsario.laotuwenhua.utils;

import android.content.Context;

import java.util.Calendar;

public class Utils {
    // The hour of the day, 0 to 23, without a leading zero.
    public static String getHour() {
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    // The stored WeChat-login flag on StringUtils' preference file; 0 when none is stored.
    public static int getLoginWeiXin(Context context) {
        return context.getSharedPreferences("IXSARIO_LAOTUWENHUA", Context.MODE_PRIVATE)
                .getInt("LoginWeiXin", 0);
    }
}
