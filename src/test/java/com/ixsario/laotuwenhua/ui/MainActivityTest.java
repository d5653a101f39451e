/*
 * Each test starts with a freshly opened MainActivity and the bridge object its WebView exposes,
 * calls bridge methods as the page would, and checks the outcome through the WebView's last loaded
 * URL, toasts, started intents and files under serverRoot. Lifecycle steps are driven through the
 * controller to check reload and exit behaviour.
 */
package com.ixsario.laotuwenhua.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.example.weight.utils.StringUtils;
import com.ixsario.laotuwenhua.AppTest;
import com.ixsario.laotuwenhua.utils.SharePerferencesUtils;
import com.ixsario.laotuwenhua.utils.Utils;
import com.luck.picture.lib.config.PictureConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

public class MainActivityTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BaseActivity.PageBridge bridge;

    @Before
    public void openMain() {
        // The hour's audio was checked already, so only the audio test's own screens fetch it.
        StringUtils.saveStringSharePerferences(RuntimeEnvironment.getApplication(), "HOURS", Utils.getHour());
        controller = open(MainActivity.class, null);
        main = controller.get();
        // Taken from the WebView under the name the page uses, so calls follow the same path as
        // page JavaScript.
        bridge = (BaseActivity.PageBridge) shadowOf(main.myWebView).getJavascriptInterface("android");
    }

    private String lastUrl() {
        // Calls the activity makes into the page are javascript: URLs, so they show up here too.
        return shadowOf(main.myWebView).getLastLoadedUrl();
    }

    private void back() {
        // onKeyDown must report the key as handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheTopBarAndLoadsThePageAndItsLinks() {
        assertEquals(View.VISIBLE, main.topView.getVisibility());
        assertTrue(main.myWebView.getSettings().getJavaScriptEnabled());
        // The page address the activity loads on create.
        assertEquals("http://page.example", lastUrl());
        // Links are loaded by the activity itself into the same WebView.
        assertTrue(shadowOf(main.myWebView).getWebViewClient().shouldOverrideUrlLoading(main.myWebView, "http://page.example/next"));
        assertEquals("http://page.example/next", lastUrl());
    }

    @Test
    public void backGoesBackInThePage() {
        back();
        // Back is passed to the page's goback function instead of closing the screen.
        assertEquals("javascript:goback()", lastUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void secondExitWithinGraceClosesEveryActivity() throws InterruptedException {
        // A second activity shows that exit closes every activity, not only this one.
        Activity other = open(SplashActivity.class);
        bridge.exitApp();
        assertTrue(toasted("再点击一次退出"));
        // Waiting 1.6 seconds lets the first tap's grace run out, so the next tap only shows the
        // prompt again.
        Thread.sleep(1600);
        ShadowToast.reset();
        bridge.exitApp();
        assertTrue(toasted("再点击一次退出"));
        assertFalse(main.isFinishing());
        // An immediate third tap falls within the grace and finishes both screens.
        bridge.exitApp();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void restartReloadsOnceWhenAsked() {
        back();
        // The flag is set after back, so a reload shows as a change of the last URL.
        SharePerferencesUtils.saveIsRefreshUrl(main, true);
        controller.pause().stop().restart().resume();
        assertEquals("http://page.example", lastUrl());
        // The reload clears the flag, so the next restart leaves the page alone.
        assertFalse(SharePerferencesUtils.getIsRefreshUrl(main));
        back();
        controller.pause().stop().restart().resume();
        assertEquals("javascript:goback()", lastUrl());
    }

    @Test
    public void savesThePagesImageToTheGallery() throws Exception {
        picture(new File(serverRoot, "save.png"), 40, 30);
        // Any .example host reaches the same server, which serves serverRoot's files under
        // /files/.
        bridge.saveImage("http://img.example/files/save.png");
        waitUntil(() -> toasted("图片已保存到相册"));
        File gallery = new File(Environment.getExternalStorageDirectory(), "laotuwenhua");
        assertEquals(1, gallery.listFiles().length);
        // A GIF is saved too, so the source format does not matter.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "gif", new File(serverRoot, "save.gif"));
        bridge.saveImage("http://img.example/files/save.gif");
        waitUntil(() -> gallery.listFiles().length == 2);

        for (File file : gallery.listFiles()) file.delete();
        gallery.delete();
        // A plain file where the gallery folder should be stops mkdirs, so the write fails and the
        // failure toast shows.
        assertTrue(gallery.createNewFile());
        picture(new File(serverRoot, "save2.png"), 40, 30);
        bridge.saveImage("http://img.example/files/save2.png");
        waitUntil(() -> toasted("图片保存失败了"));
    }

    @Test
    public void sharesAWebPageToWeChat() throws Exception {
        picture(new File(serverRoot, "share.png"), 300, 200);
        // Type 1 with every field sends to Moments; the test waits because the thumbnail image
        // must be fetched first.
        bridge.share("{\"type\":1,\"title\":\"T\",\"content\":\"C\",\"linkurl\":\"http://page.example/a\","
                + "\"imageurl\":\"http://img.example/files/share.png\"}");
        Intent[] sent = new Intent[1];
        waitUntil(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The SDK starts WeChat's entry activity with the request packed into extras.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent[0].getComponent().getClassName());
        android.os.Bundle extras = sent[0].getExtras();
        assertEquals("T", extras.getString("_wxobject_title"));
        assertEquals("C", extras.getString("_wxobject_description"));
        assertEquals("http://page.example/a", extras.getString("_wxwebpageobject_webpageUrl"));
        assertEquals(1, extras.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertNotNull(extras.getByteArray("_wxobject_thumbdata"));

        // Without linkurl and content nothing is sent and no toast appears.
        bridge.share("{\"type\":0,\"title\":\"T\",\"imageurl\":\"http://img.example/files/share.png\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    private void choose(int item) {
        // count 2 opens the source chooser; item 0 leads to the picker, item 1 to the camera.
        bridge.uploadImg("{\"count\":2}");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** The URLs the page got; Properties reads back the \\uXXXX escapes. */
    private String[] pageUrls() throws Exception {
        waitUntil(() -> lastUrl().startsWith("javascript:getImageURL("));
        Properties page = new Properties();
        page.load(new StringReader("js=" + lastUrl()));
        // Example: javascript:getImageURL('u1,u2') loses its wrapper and splits into u1 and u2.
        return page.getProperty("js").replaceAll("^javascript:getImageURL\\('|'\\)$", "").split(",");
    }

    private static int widthOfUpload(String url) throws Exception {
        // Uploads are served back under /files/, so the URL tail is a path below serverRoot.
        return ImageIO.read(new File(serverRoot, url.replace("http://api.example/files/", ""))).getWidth();
    }

    @Test
    public void uploadsPickedImagesLastFirst() throws Exception {
        grantAll();
        choose(0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);
        // a is 40 wide and b is 80 wide, so their widths identify them after upload.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(picture(new File(serverRoot, "a.png"), 40, 40)));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture(new File(serverRoot, "b.png"), 80, 60))));
        Intent data = new Intent();
        data.setClipData(picked);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);

        String[] urls = pageUrls();
        assertEquals(2, urls.length);
        // The later pick, b, comes first in the page's list.
        assertEquals(80, widthOfUpload(urls[0]));
        assertEquals(40, widthOfUpload(urls[1]));
    }

    @Test
    public void cameraPhotoIsUploadedAndRefusalsAreShown() throws Exception {
        grantAll();
        choose(1);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera gets a content URI, not a file path.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The test writes the photo to the file the app handed the camera, as the camera would.
        picture(main.takePhotoUtils.photoFile, 50, 50);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String[] urls = pageUrls();
        assertEquals(1, urls.length);
        assertEquals(50, widthOfUpload(urls[0]));

        // A server that cannot store the upload refuses it; once it is gone the upload fails.
        File root = Files.createTempDirectory("refusing").toFile();
        // A file named upload makes this server unable to store the upload; its refusal text
        // reaches the user as a toast.
        assertTrue(new File(root, "upload").createNewFile());
        HttpServer refusing = ApiServer.start(0, root);
        proxyTo(refusing);
        // Replaying the same result uploads the same photo again.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(() -> toasted("could not store the file"));
        // With the proxy port closed the connection fails and the app's own failure toast shows.
        refusing.stop(0);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(() -> toasted("图片上传失败了"));
    }

    @Test
    public void playsTheHoursAudioOncePerHour() throws Exception {
        String hour = Utils.getHour();
        File audio = new File(serverRoot, "audio/" + hour + ".mp3");
        // Any bytes will do: the media shadow plays from the registered info, 1000 ms long with no
        // prepare delay, not from the file.
        picture(audio, 1, 1);
        DataSource source = DataSource.toDataSource("http://api.example/files/audio/" + hour + ".mp3");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player the app creates, to count them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Clearing the stored hour makes the next opened screen fetch and play this hour's audio.
        StringUtils.saveStringSharePerferences(main, "HOURS", "");
        open(MainActivity.class);
        waitUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(source, players.get(0).getDataSource());

        // The stored hour now matches, so a second screen makes no player.
        open(MainActivity.class);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        closeActivities();
        StringUtils.saveStringSharePerferences(main, "HOURS", "");
        // With every screen closed and the hour cleared again, eleven seconds pass without a new
        // player, so nothing left by the closed screens plays audio.
        Thread.sleep(11000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        // Removed so later tests find no audio for this hour.
        audio.delete();
    }
}
