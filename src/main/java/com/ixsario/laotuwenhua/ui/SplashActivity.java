/*
 * Shows a full-screen splash, asks for any missing runtime permissions, then opens MainActivity
 * after a 4 s countdown. The countdown starts right away when nothing needs asking or on devices
 * below Android 6; otherwise it starts when the permission dialog returns. TimeCount.onFinish then
 * starts MainActivity and finishes this activity. onCreate also clears the stored "HOURS" value so
 * MainActivity requests audio on its first check.
 */
package com.ixsario.laotuwenhua.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixsario.laotuwenhua.R;
import com.example.weight.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private ImageView imgSplash;
    /**
     * Created in onCreate before checkPermissions, because that method may start it at once.
     */
    private TimeCount timeCount;
    private Intent intent;
    private static final int PERMISSIONS_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        imgSplash = findViewById(R.id.imgSplash);
        // 4000 ms in total with a tick every 1000 ms. onTick is empty, so only onFinish has an
        // effect.
        timeCount = new TimeCount(4000, 1000);
        // An empty value makes the isEmpty test in MainActivity.getMp3 true on its first call.
        StringUtils.saveStringSharePerferences(this, "HOURS", "");
        checkPermissions();
    }

    /**
     * Starts the timer whatever the user decided, so a denial never blocks entry. requestCode is
     * not checked; PERMISSIONS_CODE is the only request this class makes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            timeCount.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from opening MainActivity after this activity is
        // gone.
        timeCount.cancel();
    }

    private void turnToMain() {
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash, so back from MainActivity does not return here.
        finish();
    }

    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions not yet granted. For example, if only CAMERA and
            // RECORD_AUDIO are missing, the request holds just those two.
            List<String> mPermissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            // An empty list means there is nothing to ask, so the countdown starts directly.
            if (mPermissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), PERMISSIONS_CODE);
            } else
                timeCount.start();
        } else timeCount.start();
    }

    /**
     * A non-static inner class, so onFinish can call the activity's turnToMain.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            turnToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

}
