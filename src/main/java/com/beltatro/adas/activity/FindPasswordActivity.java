/*
 * Drives the forgotten-password flow. The send-code button validates the phone number, asks the
 * server whether that user exists, and only then requests a verification code while a 60 second
 * countdown locks the button. The reset button checks that all four fields are filled and both
 * passwords match, then posts phone, code and new password. On success it stores the phone in
 * preferences and opens the login screen. Network failures and server rejections are reported
 * through toasts, and the countdown timer lives from initView to onDestroy.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {

    @Bind(R.id.et_phone_register_activity)
    EditText etPhone;
    @Bind(R.id.et_code_register_activity)
    EditText etCode;
    @Bind(R.id.et_pass_register_activity)
    EditText etPass;
    @Bind(R.id.et_pass2_register_activity)
    EditText etPass2;
    @Bind(R.id.bt_send_code_register_activity)
    Button btSendCode;
    @Bind(R.id.bt_register_activity)
    Button btPassReset;
    /**
     * Created in initView with 60000 ms total and 1000 ms steps, started by sendCodeLoad and
     * cancelled in onDestroy; the same timer is reused for every resend.
     */
    private TimeCount time;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initBaseTitle(getString(R.string.find_pass_activity));
        // The title and the submit button's text are set here rather than taken from the layout.
        btPassReset.setText(getString(R.string.pass_reset));
        time = new TimeCount(60000, 1000);
    }

    @OnClick({R.id.bt_send_code_register_activity, R.id.bt_register_activity})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_send_code_register_activity:
                // The phone is trimmed before validation, so surrounding spaces do not make an
                // otherwise valid number fail.
                String phone=etPhone.getText().toString().trim();
                userCheck(phone);
                break;
            case R.id.bt_register_activity:
                resetPasswordLoad();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sendCodeLoad(final String phone) {
        // The countdown starts before the request is sent, so the button is locked for 60 seconds
        // whatever the request's outcome.
        time.start();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        OkhttpUtil.okHttpGet("https://api.example/adas/app/user/sendVerification", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                Log.w("BaseActivity", "onResponse: verification code sent");
                try {
                    // Only a numeric code field of 0 counts as sent; any other code, a missing
                    // field or unparsable JSON falls through to the failure toast below.
                    if (new JSONObject(response).getInt("code") == 0) {
                        showToast(getString(R.string.Sended_code) + phone);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast("验证码发送失败");
            }
        }, App.getInstance());
    }

    /**
     * 找回密码
     */
    private void resetPasswordLoad() {
        final String phone = etPhone.getText().toString().trim();
        final String code = etCode.getText().toString().trim();
        final String pass = etPass.getText().toString().trim();
        String pass2 = etPass2.getText().toString().trim();
        // All four fields must be non-empty after trimming and the phone must pass
        // CommonUtils.isPhoneNumber; otherwise one generic fill-in toast is shown and nothing is
        // sent.
        if (CommonUtils.isPhoneNumber(phone) && !code.equals("") && !pass.equals("") && !pass2.equals("")) {
            // The mismatch check only runs once every field is filled, so an empty second password
            // reports missing input rather than a mismatch.
            if (!pass.equals(pass2)) {
                showToast(getString(R.string.pass_differ));
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                // These three entries form the POST body; the confirmation password is only
                // compared locally and never sent.
                map.put("verifacationCode", code);
                map.put("newPassword", pass);
                OkhttpUtil.okHttpPost("https://api.example/adas/app/user/forget", map, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        showNetworkFailed();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("BaseActivity", "修改密码onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // A code of 0 means the password changed; the phone is saved under the
                            // "phone" preference key before the login screen opens.
                            if (code == 0) {
                                showToast(getString(R.string.change_pass_success));
                                //忘记密码修改密码成功以后，保存账号，然后进入登录界面
                                SpUtil.putString(context, "phone", phone);
                                startActivity(LoginActivity.class);
                            } else {
                                showToast(getString(R.string.change_pass_fail));
                            }
                        } catch (JSONException e) {
                            // Unparsable JSON or a missing code field is reported the same way as
                            // a server-side failure.
                            e.printStackTrace();
                            showToast(getString(R.string.change_pass_fail));
                        }
                    }
                }, App.getInstance());
            }
        } else {
            showToast(getString(R.string.please_enter_fill_info));
        }
    }

    /**
     * 用户效验
     */
    private void userCheck(final String phone){
        // An invalid number stops here with a toast and no request.
        if (CommonUtils.isPhoneNumber(phone)) {
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            OkhttpUtil.okHttpGet("https://api.example/adas/app/user/userCheck", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showNetworkFailed();
                }

                @Override
                public void onResponse(String response) {
                    Log.i("BaseActivity", "效验用户onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // The codes read the opposite way to sendCodeLoad: 0 here means the number
                        // is not registered, so no code is sent, while -1 means the account exists
                        // and triggers sendCodeLoad with the same phone.
                        if (code==0) {
                            showToast("用户名不存在");
                        }else if (code==-1){
                            sendCodeLoad(phone);
                        }else {
                            showToast("用户效验失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("用户效验失败");
                    }
                }
            },App.getInstance());
        }else {
            showToast(getString(R.string.please_enter_fill_phone));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise update btSendCode after the activity
        // is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Drives the send-code button's lockout; its callbacks change btSendCode of the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends the button gets its send-code label back and accepts clicks
            // again.
            btSendCode.setText(getString(R.string.Send_code));
            btSendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btSendCode.setEnabled(false);
            // The remaining time is shown in whole seconds by integer division, e.g. 42500 ms left
            // shows 42.
            btSendCode.setText((millisUntilFinished / 1000) + " 秒  ");
        }
    }

}
