/*
 * Receives the result that WeChat sends back after a login or share request and, for a login,
 * turns the returned auth code into a session for this app. onCreate hands the launching intent to
 * the shared App.iwxapi object, which calls onReq or onResp. onResp either shows a toast and
 * finishes, or passes the login code to loginLoad. loginLoad posts the code to the server.
 * Depending on the reply, it stores the access token, user id and phone in preferences and opens
 * MainUi, or it opens BindPhoneActivity with the openId. Every callback outcome of loginLoad
 * dismisses the progress dialog and finishes the activity.
 */
package com.beltatro.adas.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.activity.BindPhoneActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.bean.BindPhoneBean;
import com.beltatro.adas.bean.WXBean;
import com.beltatro.adas.service.MainService;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Holds the application context. showToast and the SpUtil writes in the network callback use
     * it instead of the activity.
     */
    private Context context;
    //登陆
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    //分享
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    /**
     * Stays null if the result already finished the activity in onCreate. The login callbacks
     * still dismiss it, because loginLoad is reached only from the login branch, and that branch
     * does not call finish.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces landscape orientation, so the login dialog appears in the same orientation as the
        // rest of the app.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context = getApplicationContext();
        // Dispatches the WeChat result to onReq/onResp; the progress dialog is shown afterwards,
        // unless the result already finished this activity, so a login request runs while
        // "正在登录..." is displayed.
        App.iwxapi.handleIntent(getIntent(), this);

        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", "正在登录...");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.i("baseReq" + baseReq);
    }


    @Override
    public void onResp(BaseResp resp) {

        // Error codes other than success, cancel and auth-denied are ignored here.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only type 1 (login) and type 2 (share) are handled; any other type does nothing
                // here.
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // The cast holds because type 1 is the auth response. Its code is
                        // forwarded to the server.
                        String code = ((SendAuth.Resp) resp).code;
                        LogUtil.e("code received");
                        loginLoad(code);
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        showToast("微信分享成功");
                        finish();
                        break;
                }
                break;
            // A cancel and an auth denial are treated the same way: a share-specific or
            // login-specific toast is shown, then the activity finishes.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    showToast("分享失败");
                } else {
                    showToast("登录失败");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    showToast("分享失败");
                } else {
                    showToast("登录失败");
                }
                finish();
                break;
        }
    }

    /**
     * 微信登陆接口
     */
    private void loginLoad(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("wechatCode", code);
        // entityId is always sent as the fixed value "1" alongside the WeChat code.
        map.put("entityId", "1");
        OkhttpUtil.okHttpPost("https://api.example/adas/app/user/login", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showToast(getString(R.string.network_connection_failed));
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.i("微信登录onResponse");
                // A null parse result is treated as a failed login.
                WXBean wxBean = CommonUtils.fromJson(response, WXBean.class);
                if (wxBean == null) {
                    showToast("登录失败");
                    progressDialog.dismiss();
                    finish();
                    return;
                }
                // Code 0 means the server accepted the request, and the message then picks the
                // outcome. "ok" logs in, a message containing "未绑定" opens phone binding, and any
                // other message just closes the activity.
                if (wxBean.getCode() == 0) {
                    if (wxBean.getMessage().equals("ok")) {
                        // The same response is parsed a second time as BindPhoneBean to reach the
                        // nested token and user fields that WXBean does not expose.
                        BindPhoneBean bindPhoneBean = new Gson().fromJson(response, BindPhoneBean.class);
                        showToast("登录成功");
                        SpUtil.putString(context, "accessToken", bindPhoneBean.getData().getAccessToken());
                        // Concatenating with "" stores the user id as a string, whatever its
                        // numeric type.
                        SpUtil.putString(context, "userId", "" + bindPhoneBean.getData().getUser().getUserId());
                        SpUtil.putString(context, "phone", bindPhoneBean.getData().getUser().getPhone());
                        //跳转到主页面
                        startActivity(new Intent(WXEntryActivity.this, MainUi.class));
                        LogUtil.e("MainService销毁");
                        // MainService is stopped only after MainUi has been started, and only on a
                        // full login.
                        stopService(new Intent(context, MainService.class));
                    }
                    if (wxBean.getMessage().contains("未绑定")) {
                        String openId = wxBean.getData().getOpenId();
                        Intent i = new Intent(WXEntryActivity.this, BindPhoneActivity.class);
                        // The server-supplied openId travels to BindPhoneActivity under the extra
                        // key "openId".
                        i.putExtra("openId", openId);
                        startActivity(i);
                    }
                    // Both code-0 outcomes reach this point, so the dialog closes and this
                    // activity ends whether the next screen is MainUi or BindPhoneActivity.
                    progressDialog.dismiss();
                    finish();
                } else {
                    // With a non-zero code, the server message is shown and this activity closes.
                    showToast(wxBean.getMessage());
                    progressDialog.dismiss();
                    finish();
                }
            }
        },App.getInstance());
    }

    /**
     * 吐司方法
     */

    protected void showToast(String message) {
        // The application context lets the network callbacks show toasts, including right before
        // finish.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
