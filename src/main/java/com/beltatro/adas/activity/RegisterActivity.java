/*
 * Runs phone registration in three network steps. Tapping send-code validates the number and asks
 * the server whether the user exists; a zero reply then requests an SMS code and starts a
 * sixty-second countdown that locks the button. Tapping register checks the form and posts phone,
 * code and password. Each request goes through OkhttpUtil with a string callback, and each reply
 * is read for an integer code where zero means success. The countdown timer is created in
 * initView, used by sendCodeLoad and cancelled in onDestroy, so initView must run before any send.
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
import com.beltatro.adas.bean.CodeData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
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
    /**
     * Created in initView, started only after the user check succeeds, and cancelled when the
     * activity is destroyed.
     */
    private TimeCount time;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initBaseTitle(getString(R.string.register_activity));
        // Sixty seconds in one-second ticks: onTick shows the whole seconds left until onFinish
        // restores the button.
        time = new TimeCount(60000, 1000);
    }

    @OnClick({R.id.bt_send_code_register_activity, R.id.bt_register_activity})
    public void onViewClicked(View view) {
        // Both buttons share this handler, so the view id picks the action. The send-code path
        // checks the user first and sends a code only after that check passes.
        switch (view.getId()) {
            case R.id.bt_send_code_register_activity:
                String phone = etPhone.getText().toString().trim();
                userCheck(phone);
                break;
            case R.id.bt_register_activity:
                registerLoad();
                break;
        }
    }

    private void registerLoad() {
        final String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        final String pass = etPass.getText().toString().trim();
        String pass2 = etPass2.getText().toString().trim();
        // A phone number that CommonUtils rejects, or any empty field, stops the request before it
        // is sent. Inputs are trimmed, so entries made only of spaces count as empty.
        if (!CommonUtils.isPhoneNumber(phone) || code.equals("") || pass.equals("") || pass2.equals("")) {
            showToast(getString(R.string.please_enter_fill_info));
            return;
        }
        // Both password fields must match exactly after trimming.
        if (!pass.equals(pass2)) {
            showToast(getString(R.string.pass_differ));
            return;
        }
        // These keys are the parameter names the register request sends; entityId is sent with the
        // fixed value as given.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("verifacationCode", code);
        map.put("password", pass);
        map.put("entityId", "1");
        Log.i("BaseActivity", "registerLoad: " + phone);
        OkhttpUtil.okHttpPost("https://api.example/adas/app/user/register", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                Log.i("BaseActivity", "注册onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when the code field is absent or not a number.
                    // That lands in the catch below and is reported as a failed registration.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        showToast(getString(R.string.Register_success));
                        // The phone is saved in shared preferences before the login screen opens.
                        SpUtil.putString(context, "phone", phone);
                        startActivity(LoginActivity.class);
                    } else {
                        showToast(getString(R.string.Register_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.Register_fail));
                }
            }
        }, App.getInstance());
    }


    /**
     * Asks the server whether the number is free before any code is sent. Code 0 goes on to
     * sendCodeLoad, -1 shows that the user already exists, and any other value or an unparsable
     * reply shows a check failure.
     */
    private void userCheck(final String phone) {
        if (!CommonUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.please_enter_fill_phone));
            return;
        }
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
                    if (code == 0) {
                        sendCodeLoad(phone);
                    } else if (code == -1) {
                        showToast("用户名已存在");
                    } else {
                        showToast("用户效验失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("用户效验失败");
                }
            }
        }, App.getInstance());
    }

    /**
     * The countdown starts before the request, so the button is locked at once. A failed send
     * leaves the button disabled until the sixty seconds run out.
     */
    private void sendCodeLoad(final String phone) {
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
                Log.w("BaseActivity", "onResponse: 验证码：" + response);
                // Only a non-null result with code 0 counts as sent; anything else shows the
                // failure toast.
                CodeData codeData = CommonUtils.fromJson(response, CodeData.class);
                // The user types the code the phone gets by text message.
                if (codeData != null && codeData.getCode() == 0) {
                    showToast(getString(R.string.Sended_code) + phone);
                } else {
                    showToast("验证码发送失败");
                }
            }
        }, App.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops any further ticks from touching the button after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Drives the send-code button label. The null checks on btSendCode keep ticks harmless after
     * unbind has cleared the field.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (btSendCode != null) {
                btSendCode.setText(getString(R.string.Send_code));
                btSendCode.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (btSendCode != null) {
                btSendCode.setEnabled(false);
                // Integer division truncates, so 42500 ms left shows as 42.
                btSendCode.setText(millisUntilFinished / 1000 + " 秒  ");
            }
        }
    }
}
