/*
 * Runs a phone-and-password login screen with links to registration, password recovery and a
 * WeChat authorization request. Clicks reach onViewClicked through the generated binder. The login
 * button opens a progress dialog before loginLoad validates the input and posts it asynchronously.
 * The callback parses the reply, stores the token and user fields in shared preferences on
 * success, and dismisses that dialog on each outcome. The progressDialog field is shared between
 * the click handler and those callbacks. The back key exits the app instead of going back.
 */
package com.beltatro.adas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.BindPhoneBean;
import com.beltatro.adas.service.MainService;
import com.beltatro.adas.utils.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginActivity extends BaseActivity{

    @Bind(R.id.et_phone_login_activity)
    EditText etPhone;
    @Bind(R.id.et_pass_login_activity)
    EditText etPass;
    @Bind(R.id.bt_login_activity)
    Button btLogin;
    @Bind(R.id.tv_sign_up_login_activity)
    TextView tvSignUp;
    @Bind(R.id.tv_forget_pwd_login_activity)
    TextView tvForget;
    @Bind(R.id.iv_wx_login_activity)
    Button btnWXLogin;

    private long mExitTime;
    /**
     * Set only when the login button is clicked; the response callbacks call dismiss on it without
     * a null check.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etPhone.setText("13800000000");
        etPass.setText("YOUR_PASSWORD");
    }

    @OnClick({R.id.bt_login_activity, R.id.tv_sign_up_login_activity, R.id.tv_forget_pwd_login_activity,R.id.iv_wx_login_activity})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login_activity:
                // The dialog is shown before any validation, so every branch of loginLoad,
                // including invalid input, must dismiss it.
                progressDialog = ProgressDialog.show(this, "", "登录中...");
                loginLoad();
                break;
            case R.id.tv_sign_up_login_activity:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_pwd_login_activity:
                startActivity(FindPasswordActivity.class);
                break;
            case R.id.iv_wx_login_activity:
                wxLoginLoad();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, not auto-repeats, so holding the key does not
        // trigger repeated exits. Returning true consumes it, so the default back handling does
        // not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AppUtils.exit(context);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loginLoad() {
        // Both values are trimmed, so a password of only spaces becomes an empty string and fails
        // the check below.
        String phone = etPhone.getText().toString().trim();
        String pass = etPass.getText().toString().trim();

        // Both a phone that passes CommonUtils.isPhoneNumber and a non-empty password are needed;
        // otherwise no request is sent and a fill-in prompt is shown.
        if (CommonUtils.isPhoneNumber(phone) && !pass.equals("")) {
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("password", pass);
            OkhttpUtil.okHttpPost("https://login.example/adas/app/user/login", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A transport failure shows the network error and closes the dialog; no stored
                    // values change.
                    showNetworkFailed();
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    // The response carries the access token, so its body is not logged
                    LogUtil.e("BaseActivity", "登录onResponse");

                    // A reply that does not parse yields null and falls to the generic failure
                    // toast at the end.
                    BindPhoneBean bindPhoneBean = CommonUtils.fromJson(response, BindPhoneBean.class);
                    if (bindPhoneBean != null) {
                        // Success needs both code 0 and a message exactly equal to ok. A nonzero
                        // code shows the server's own message, and code 0 with any other message
                        // shows a generic failure.
                        if (bindPhoneBean.getCode() == 0) {
                            if (bindPhoneBean.getMessage().equals("ok")) {
                                showToast("登录成功");
                                // If data is null, navigation to MainUi still happens but no
                                // credentials are stored.
                                if (bindPhoneBean.getData() != null) {
                                    SpUtil.putString(context, "accessToken", bindPhoneBean.getData().getAccessToken());
                                    // Concatenating with an empty string turns the numeric user id
                                    // into a string for storage.
                                    SpUtil.putString(context, "userId", bindPhoneBean.getData().getUser().getUserId() + "");
                                    SpUtil.putString(context, "phone", bindPhoneBean.getData().getUser().getPhone());
                                    SpUtil.putString(context, "user_name", bindPhoneBean.getData().getUser().getUsername());
                                }
                                startActivity(MainUi.class);
                                finish();
                                LogUtil.e("MainService销毁");
                                // MainService is stopped after leaving for MainUi.
                                stopService(new Intent(context, MainService.class));
                                progressDialog.dismiss();
                            } else {
                                showToast("登录失败!");
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                            showToast(bindPhoneBean.getMessage());
                        }
                    } else {
                        progressDialog.dismiss();
                        showToast("登录失败!");
                    }
                }
            }, App.getInstance());

        } else {
            // The null check guards the dialog before dismissing it on invalid input.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showToast(getString(R.string.please_enter_fill_info));
        }
    }

    /**
     * 微信登录
     */
    private void wxLoginLoad() {
        //检查微信是否已安装
        if (!App.iwxapi.isWXAppInstalled()) {
            showToast("您还未安装微信客户端");
        }else {
            // The request asks WeChat for user-info scope; the fixed state string is returned with
            // the authorization result so it can be matched to this request.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "adas_wx_login";
            App.iwxapi.sendReq(req);//向微信发送授权请求
        }

    }
}
