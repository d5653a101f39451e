/*
 * Formats numbers, weekdays and phone numbers for display, and keeps string and boolean values in
 * one private SharedPreferences file. The user ID, phone and password accessors only wrap the
 * generic string getter and saver, so they all share that file and an unset key reads back as an
 * empty string.
 */
package com.example.weight.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.Calendar;

public class StringUtils {
    /**
     * Null, whitespace-only text and the literal word null in all lower or all upper case count as
     * empty; mixed case such as "Null" does not.
     */
    public static boolean isEmpty(String s) {
        return (null == s || s.trim().length() == 0 || s.trim().equals("null") || s.trim().equals("NULL")) ? true : false;
    }

    public static String telSecret( String tel ) {
        // Keeps the first three and last four characters around four asterisks, so "12345678901"
        // becomes "123****8901"; input shorter than four characters throws, and input shorter than
        // seven repeats characters.
        return tel.substring( 0, 3 ) + "****" + tel.substring( tel.length() - 4, tel.length() );
    }

    public static String floatTwo(float fm) {
        // The "0.00" pattern always shows two decimals, so 3f gives "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(fm);
    }

    public static String doubleTwo(double fm) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(fm);
    }
    public static String floatTwoAdd(String fm) {
        DecimalFormat df = new DecimalFormat("0.00");
        // parseFloat runs before any check, so a non-numeric string throws here.
        float xx= Float.parseFloat(fm);

        if(fm.contains(".")){
            if(fm.split("\\.").length==2){
                // Only values with more than two decimal digits get 0.01 added before formatting:
                // "1.234" becomes "1.24" and "1.236" becomes "1.25", while "1.2" is only padded to
                // "1.20".
                if(fm.split("\\.")[1].length()>2){
                    return df.format(xx+0.01);
                }
            }
        }
        return df.format(xx);
    }

    public static String floatTwo(String fm) {
        // Input that isEmpty rejects returns "0.00" instead of reaching parseFloat, which would
        // throw on it.
        if (isEmpty(fm)) return "0.00";
        float ff = Float.parseFloat(fm);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(ff);
    }

    public static String getWeek(String pTime) {

        String Week = "";

        // Calendar.getInstance uses the default time zone, so the weekday is taken in local time.
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.toDate(pTime));
        int wek = c.get(Calendar.DAY_OF_WEEK);
        switch (wek) {
            case Calendar.MONDAY:
                Week += "周一";
                break;
            case Calendar.TUESDAY:
                Week += "周二";
                break;
            case Calendar.WEDNESDAY:
                Week += "周三";
                break;
            case Calendar.THURSDAY:
                Week += "周四";
                break;
            case Calendar.FRIDAY:
                Week += "周五";
                break;
            case Calendar.SATURDAY:
                Week += "周六";
                break;
            case Calendar.SUNDAY:
                Week += "周日";
                break;
            default:
                break;
        }
        return Week;
    }


    public static String getUserID(Context context) {
        return getStringSharedPreferences(context, "UserID");
    }
    public static void saveUserID(Context context, String ss) {
        saveStringSharePerferences(context, "UserID", ss);
    }


    public static void savePhone(Context context, String ss) {
        saveStringSharePerferences(context, "UserPhone", ss);
    }

    public static String getLogingPassWord(Context context) {
        return getStringSharedPreferences(context, "LogingPassWord");
    }

    public static void saveLogingPassWord(Context context, String ss) {
        saveStringSharePerferences(context, "LogingPassWord", ss);
    }

    public static String getPhone(Context context) {
        return getStringSharedPreferences(context, "UserPhone");
    }


    /*---------------------------------------基本保存方法---------------------------------------------------*/

    /**
     * <br>功能简述:获取键值保存数据
     */
    public static String getStringSharedPreferences(Context ctx, String key) {
        SharedPreferences share = ctx.getSharedPreferences("IXSARIO_LAOTUWENHUA", ctx.MODE_PRIVATE);
        // A key that was never saved yields "" rather than null.
        return share.getString(key, "");
    }

    /**
     * <br>功能简述:保存键值数据
     */
    public static void saveStringSharePerferences(Context ctx, String key,
                                                  String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("IXSARIO_LAOTUWENHUA",
                ctx.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its success flag is not checked.
        editor.commit();

    }

    //获取布尔值,默认值为false
    public static boolean getBooleanSharedPreferences(Context ctx, String key) {
        SharedPreferences share = ctx.getSharedPreferences("IXSARIO_LAOTUWENHUA", ctx.MODE_PRIVATE);
        return share.getBoolean(key, false);
    }

    //保存布尔值
    public static void saveBooleanSharePerferences(Context ctx, String key,
                                                   boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("IXSARIO_LAOTUWENHUA",
                ctx.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
