package com.ixsario.laotuwenhua.utils;

import android.content.Context;

import com.example.weight.utils.StringUtils;

// The flag that asks MainActivity to reload its page when the user comes back to it.
public class SharePerferencesUtils {
    public static boolean getIsRefreshUrl(Context context) {
        return StringUtils.getBooleanSharedPreferences(context, "IsRefreshUrl");
    }

    public static void saveIsRefreshUrl(Context context, boolean refresh) {
        StringUtils.saveBooleanSharePerferences(context, "IsRefreshUrl", refresh);
    }
}
