/*
 * Checks when WXEntryActivity finishes. Opened first, it finishes at once. With LoginWeiXin set to
 * 1 in the IXSARIO_LAOTUWENHUA preferences, it stays open until onResp delivers a response, even a
 * failed send.
 */
package com.ixsario.laotuwenhua.wxapi;

import static org.junit.Assert.*;

import android.content.Context;

import com.ixsario.laotuwenhua.AppTest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WXEntryActivityTest extends AppTest {
    @Test
    public void closesAfterHandingOnOrOnTheResponse() {
        assertTrue(open(WXEntryActivity.class).isFinishing());

        // commit writes synchronously, so the flag is stored before the next open reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("IXSARIO_LAOTUWENHUA", Context.MODE_PRIVATE)
                .edit().putInt("LoginWeiXin", 1).commit();
        WXEntryActivity waiting = open(WXEntryActivity.class);
        assertFalse(waiting.isFinishing());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        waiting.onResp(resp);
        assertTrue(waiting.isFinishing());
    }
}
