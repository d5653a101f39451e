/*
 * onCreate must run before showLoading, dismissLoading or the WebView field is used, since it
 * looks them up. The activity stays registered on the default bus from onCreate to onDestroy,
 * which is how page calls reach subclass handlers. At most one MediaPlayer exists at a time, and
 * it is released on destroy.
 */
package com.ixsario.laotuwenhua.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsario.laotuwenhua.R;
import com.ixsario.laotuwenhua.utils.TakePhotoUtils;
import com.ixsario.laotuwenhua.utils.ToastUtil;

import org.simple.eventbus.EventBus;

/**
 * The screen around the web page: top bar, WebView with the page bridge, loading indicator and
 * the audio player. Subclasses answer the bridge's bus events with @Subscriber methods.
 */
public class BaseActivity extends Activity {
    protected View topView;
    protected WebView myWebView;
    protected String strUrl;
    protected TakePhotoUtils takePhotoUtils;
    protected String mp3Path;
    // 1 plays mp3Path; 0 does not.
    protected int playType;
    private View loadingView;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);
        topView = findViewById(R.id.topView);
        loadingView = findViewById(R.id.loading);
        myWebView = findViewById(R.id.myWebView);
        // JavaScript must be on for the page and for the bridge calls.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the link itself, so a link goes
                // nowhere unless a subclass loads it.
                sdOverrideUrlLoading(view, url);
                return true;
            }
        });
        // The page sees this object as window.android; the tests fetch it by the same name.
        myWebView.addJavascriptInterface(new PageBridge(), "android");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching a screen being destroyed.
        EventBus.getDefault().unregister(this);
        releasePlayer();
        super.onDestroy();
    }

    // A link the page opens; subclasses decide where it loads.
    protected void sdOverrideUrlLoading(WebView view, String url) {
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected void showToast(String msg) {
        ToastUtil.showShortToast(this, msg);
    }

    protected void startMdedia() {
        // The previous player is released before the check, so a call with playType other than 1
        // still stops the current audio.
        releasePlayer();
        if (playType != 1) return;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mp3Path);
            // Playback starts only when the asynchronous prepare finishes, so this call returns
            // before the source is fetched.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be set leaves no player behind.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * What the page's JavaScript calls as window.android; each request goes on the bus under its
     * tag.
     */
    public static class PageBridge {
        /**
         * Bridge methods run on the WebView's JavaScript thread, not the main thread; each one
         * only forwards its argument.
         */
        @JavascriptInterface
        public void saveImage(String imageUrl) {
            EventBus.getDefault().post(imageUrl, "SUBSCRIBERCONFIG_SAVE_IMAGE");
        }

        @JavascriptInterface
        public void share(String json) {
            EventBus.getDefault().post(json, "SUBSCRIBERCONFIG_SHARE");
        }

        @JavascriptInterface
        public void exitApp() {
            // Exit travels under the refresh tag with the payload "exit".
            EventBus.getDefault().post("exit", "SUBSCRIBERCONFIG_REFRESH_MAIN");
        }

        @JavascriptInterface
        public void uploadImg(String json) {
            EventBus.getDefault().post(json, "SUBSCRIBERCONFIG_UPLOAD_IMG");
        }
    }
}
