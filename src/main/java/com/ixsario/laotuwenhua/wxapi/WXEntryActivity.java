/*
 * Receives WeChat SDK callback intents and passes each one to the application-wide api object,
 * which calls back onReq or onResp on this activity. The activity closes once a response arrives.
 */
package com.ixsario.laotuwenhua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixsario.laotuwenhua.command.MyApplication;
import com.ixsario.laotuwenhua.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback when the activity is reused
        // rather than recreated.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        MyApplication.api.handleIntent(intent, this);
        // When Utils.getLoginWeiXin returns 0, the activity finishes right after dispatch instead
        // of waiting for onResp.
        if (Utils.getLoginWeiXin(this) == 0) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every error code, including success, denial and cancel, ends in finish, so the result
        // itself is not acted on here.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK://用户同意
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
