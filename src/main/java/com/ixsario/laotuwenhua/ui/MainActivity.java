/*
 * Hosts the web page and acts as its native side: event-bus subscribers take page requests to save
 * an image, share, pick and upload images or exit. It answers them with Glide loads, permission
 * prompts, picker or camera flows, and HttpClientPost calls. HttpClientPost reports back through
 * successCallback or errorCallback with a type: 0 for an image upload, 1 for the audio lookup.
 * Uploads walk selectList from its last item backwards, gather the returned URLs in strImg and
 * hand them to the page's getImageURL. Meanwhile getMp3 and timerAction loop about every 10 s, and
 * the server is asked for audio only when the hour changes. Inherited fields such as myWebView,
 * strUrl, takePhotoUtils, mp3Path and playType are shared with BaseActivity.
 */
package com.ixsario.laotuwenhua.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsario.laotuwenhua.R;
import com.ixsario.laotuwenhua.command.MyApplication;
import com.ixsario.laotuwenhua.http.HttpClientPost;
import com.ixsario.laotuwenhua.utils.BitmapUtil;
import com.ixsario.laotuwenhua.utils.ImgUtils;
import com.ixsario.laotuwenhua.utils.SharePerferencesUtils;
import com.ixsario.laotuwenhua.utils.ShareUtils;
import com.ixsario.laotuwenhua.utils.TakePhotoUtils;
import com.ixsario.laotuwenhua.utils.ToastUtil;
import com.ixsario.laotuwenhua.utils.Utils;
import com.example.weight.alertview.AlertView;
import com.example.weight.alertview.OnItemClickListener;
import com.example.weight.utils.FileUtils;
import com.example.weight.utils.StringUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity implements HttpClientPost.HttpUtilCallback, OnItemClickListener {
    private HttpClientPost clientPost;
    /**
     * Time of the last "tap again to exit" toast. It starts at 0, so the first exitApp call always
     * shows the toast.
     */
    private long exitTime;
    /**
     * Comma-joined URLs returned for the current upload batch. Each successful activity result
     * resets it to "".
     */
    private String strImg;
    /**
     * Maximum number of items the gallery may return, set by the last upload request.
     */
    private int count;
    /**
     * Picked items still to upload. Each upload takes the last element, and the element is removed
     * once its upload succeeds.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topView.setVisibility(View.VISIBLE);
        inintChildView();
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // Every navigation the page triggers is loaded in this same WebView.
        myWebView.loadUrl(url);
    }

    private void inintChildView() {
        clientPost = new HttpClientPost(this, this);
        // onRestart reloads this same URL when the refresh flag is set.
        strUrl = "http://page.example";

        takePhotoUtils = new TakePhotoUtils(this,
                FileUtils.getFilePath(getApplicationContext(), "/com.ixsario.yizhongyuan/image/"));

        myWebView.loadUrl(strUrl);
        // Starts the hourly audio check and, through it, the 10 s timer chain.
        getMp3(Utils.getHour());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SharePerferencesUtils.getIsRefreshUrl(this)) {
            // The flag is cleared before reloading, so one set flag causes exactly one reload.
            SharePerferencesUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SAVE_IMAGE")
    void saveImg(String image) {
        // The permission request does not wait for the user's answer; the load below starts at
        // once.
        saveImgPermission();
        try {
            // Glide delivers the bitmap to onResourceReady later. The catch covers only errors
            // thrown while setting up the request, not a failed load.
            Glide.with(this).asBitmap().load(image).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (ImgUtils.saveImageToGallery(MainActivity.this, bitmap))
                        ToastUtil.showShortToast(MainActivity.this, "图片已保存到相册");
                    else ToastUtil.showShortToast(MainActivity.this, "图片保存失败了");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(this, "图片保存失败了");
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SHARE")
    void shareAction(String content) {
        try {
            // Expects keys type, title, content, linkurl and imageurl. Bad JSON or any missing key
            // lands in the empty catch, and nothing is shared.
            JSONObject jsonObject = new JSONObject(content);
            final int type = jsonObject.getInt("type");
            final String title = jsonObject.getString("title");
            final String sContent = jsonObject.getString("content");
            final String sShareUrl = jsonObject.getString("linkurl");
            String sImageUrl = jsonObject.getString("imageurl");
            // The share is started only once the image bitmap is ready, with type passed through
            // unchanged.
            Glide.with(this).asBitmap().load(sImageUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    ShareUtils.wechatShare(type, MainActivity.this,
                            sShareUrl, title, sContent, bitmap);
                }
            });
        } catch (Exception e) {
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_REFRESH_MAIN")
    void exitApp(Object obj) {
        // Despite the tag, this runs the double-tap exit logic.
        exitApp();
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_UPLOAD_IMG")
    public void uploadImg(String key) {
        try {
            JSONObject json = new JSONObject(key);
            // For example, {"count":3} lets the gallery return up to 3 items. Bad JSON skips the
            // sheet entirely.
            count = json.getInt("count");
            openAlertView();
        } catch (Exception ex) {
        }
    }

    /**
     * Each run waits 10 s and calls getMp3, which calls back here. One call from outside therefore
     * starts a chain that checks the hour about every 10 s until the activity is destroyed.
     */
    private void timerAction() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000 * 10);
                    // getMp3 runs on this background thread, so its HTTP call is started from
                    // here. Once the activity is destroyed, the chain stops.
                    if (!isDestroyed()) getMp3(Utils.getHour());
                } catch (Exception e) {
                }
            }
        }.start();
    }

    AlertView alerView;

    void openAlertView() {
        // onItemClick treats -1 as cancel, 0 as "from album" and 1 as "take photo".
        alerView = new AlertView(null, null, "取消", null,
                new String[]{"从相册中选择", "拍照"},
                this, AlertView.Style.ActionSheet, this);
        alerView.show();
    }

    /**
     * Remembers the chosen sheet item so choicePhoto knows which flow to open.
     */
    int alertPosition;

    void choicePhoto() {
        // Any other position does nothing.
        switch (alertPosition) {
            case 0:
                openPictur(count);
                break;
            case 1:
                takePhotoUtils.takePhoto();
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        if (position == -1) {
            return;
        } else alertPosition = position;
        // Below Android 6 permissions come with the install, so the flow opens directly. Above it,
        // the first missing permission triggers a request for all three, and choicePhoto is not
        // called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else {
                choicePhoto();
            }
        } else {
            choicePhoto();
        }
    }

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Shared by onItemClick and saveImgPermission, so their permission results cannot be told
     * apart by code.
     */
    private static final int REQUEST_CODE = 0;

    /**
     * 打开相册
     */
    private void openPictur(int count) {
        // The picker result comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(count)
                .isCamera(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Same three checks as onItemClick, but it only requests permissions and never blocks the
     * caller.
     */
    private void saveImgPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }
        }
    }


    void updateImageUrlTask(String path) {
        try {
            // The compressed copy is uploaded as type 0, so the reply goes to the non-audio branch
            // of successCallback. If compression fails, the loading view is dismissed and the
            // chain stops.
            String compressImagePath = BitmapUtil.compressImage(path);
            showLoading();
            clientPost.uploadImgAction(0, new File(compressImagePath));
        } catch (Exception e) {
            dismissLoading();
        }
    }

    //获取音乐
    private void getMp3(String hour) {
        String oldHours = StringUtils.getStringSharedPreferences(this, "HOURS");
        // Example: stored "9" and now "10", so it stores "10" and requests get_mp3?time=10. The
        // next tick, still "10", skips the request. SplashActivity clears "HOURS" at launch, so
        // the first check always requests.
        if (StringUtils.isEmpty(oldHours) || !oldHours.equals(hour)) {
            StringUtils.saveStringSharePerferences(this, "HOURS", hour);
            String url = "http://api.example/api/home/public/get_mp3?time=" + hour;
            clientPost.get(url, 1);
        }
        // Called whether or not a request was made, so the 10 s chain keeps running.
        timerAction();
    }

    @Override
    public void successCallback(int type, String response) {
        try {
            dismissLoading();
            JSONObject success = new JSONObject(response);
            int code = success.getInt("code");
            // Any code other than 1 toasts msg and stops. For an upload this ends the chain, and
            // the page gets no URLs.
            if (code != 1) {
                ToastUtil.showShortToast(this, success.getString("msg"));
                return;
            }
            if (type == 1) {
                // Uses the first entry of data.files and the play value, then starts playback
                // through the inherited fields.
                mp3Path = success.getJSONObject("data").getJSONArray("files").getString(0);
                playType = success.getJSONObject("data").getInt("play");
                startMdedia();
            } else {
                // Appends with a comma, for example "" then "a.jpg" then "a.jpg,b.jpg".
                strImg = StringUtils.isEmpty(strImg) ?
                        success.getJSONObject("data").getString("url") :
                        strImg + "," + success.getJSONObject("data").getString("url");
                // Drops the item just uploaded and uploads the new last one. With 3 picks, uploads
                // run 3rd, 2nd, 1st, so strImg lists URLs in reverse pick order.
                if (selectList != null && selectList.size() > 0)
                    selectList.remove(selectList.size() - 1);
                if (selectList != null && selectList.size() > 0)
                    updateImageUrlTask(selectList.get(selectList.size() - 1).getPath());
                else {
                    // The list is empty, so the whole batch is handed to the page in one call.
                    String url = "javascript:getImageURL(" + toJsStringLiteral(strImg) + ")";
                    myWebView.loadUrl(url);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    @Override
    public void errorCallback(int type, String error) {
        try {
            dismissLoading();
            // Only image-upload failures (type 0) show a toast; a failed audio lookup is silent.
            if (type == 0) showToast("图片上传失败了");
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any successful result starts a fresh batch, including camera and crop results.
            strImg = "";
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data);
                // Upload starts from the last picked item; successCallback continues backwards
                // through the list.
                if (selectList != null && selectList.size() > 0)
                    updateImageUrlTask(selectList.get(selectList.size() - 1).getPath());
            } else if (requestCode == 16) {//相册缩放
                if (data != null)
                    takePhotoUtils.startPhotoCropCompress(data.getData());
            } else if (requestCode == 17) {//拍照
                File file = takePhotoUtils.photoFile;
                if (file.exists()) {
                    showLoading();
                    updateImageUrlTask(file.getPath());
                }
            } else if (requestCode == 18) {//缩放完毕
                File file = takePhotoUtils.startActivityForCompressResult();
                if (file.exists()) {
                    showLoading();
                    updateImageUrlTask(file.getPath());
                }
            }
        }
    }

    private void exitApp() {
        // Example: tap at 0 s shows the toast, and a tap at 1.2 s exits. A tap at 2 s instead
        // shows the toast again and restarts the 1.5 s window.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(MainActivity.this, "再点击一次退出", Toast.LENGTH_SHORT)
                    .show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            MyApplication.AppExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press goes to the page's goback(), and returning true stops
        // the activity's own handling. Repeat events fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            myWebView.loadUrl("javascript:goback()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
