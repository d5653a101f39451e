/*
 * Sets up the app-wide WeChat API handle at process start and keeps a list of the activities that
 * have been created but not yet destroyed, so AppExit can finish them all at once. The handle is a
 * public static that ShareUtils reads directly, so it is null until onCreate has run.
 */
package com.ixsario.laotuwenhua.command;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixsario.laotuwenhua.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static IWXAPI api;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        String appId = getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.registerApp(appId);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list holds exactly the activities
                // not yet destroyed.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    // Finishes every activity still open.
    public static void AppExit() {
        // Iterates a copy, so a removal by onActivityDestroyed cannot disturb the loop; finish()
        // only requests the close, and each entry leaves the list when its activity is destroyed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
