/*
 * Drives SplashActivity under Robolectric through its two start paths. With permissions missing,
 * it clears the stored HOURS value and asks for seven permissions. Once they are answered, it
 * starts MainActivity and finishes about four seconds later. With every permission already
 * granted, it asks nothing and moves on after the same delay, unless it is closed first. The first
 * test then opens MainActivity with the splash's intent and checks the page its web view loads.
 */
package com.ixsario.laotuwenhua.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.weight.utils.StringUtils;
import com.ixsario.laotuwenhua.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class SplashActivityTest extends AppTest {
    /** Also the app's start in its host: splash, permissions, then the main page. */
    @Test
    public void asksMissingPermissionsThenOpensTheMainPage() {
        StringUtils.saveStringSharePerferences(RuntimeEnvironment.getApplication(), "HOURS", "9");
        SplashActivity splash = open(SplashActivity.class);
        assertTrue(splash.findViewById(com.ixsario.laotuwenhua.R.id.imgSplash).isShown());
        assertEquals("", StringUtils.getStringSharedPreferences(splash, "HOURS"));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(7, request.requestedPermissions.length);

        // new int[7] holds seven zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this
        // answers every requested permission as granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[7]);
        // Together with the 200 ms step below, this brackets the switch: the main page opens after
        // more than 3.9 s and no later than 4.1 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = open(MainActivity.class, next).get();
        assertEquals("http://page.example", shadowOf(main.myWebView).getLastLoadedUrl());
        System.out.println("Started: SplashActivity, then MainActivity showing " + shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void withEveryPermissionGrantedAsksNothing() throws Exception {
        grantAll();
        SplashActivity splash = open(SplashActivity.class);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash = open(SplashActivity.class);
        closeActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
