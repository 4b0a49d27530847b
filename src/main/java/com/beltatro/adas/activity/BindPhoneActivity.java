/*
 * Screen that links an openId, received through the launching intent, to a phone number confirmed
 * by an SMS code. Sending a code checks the number, starts a 60-second countdown on the send
 * button and requests the code; a reply with code 0 enables the bind button. Binding posts openId,
 * phone and code, and on success stores accessToken, userId and phone under the keys the splash
 * screen checks, opens MainUi, finishes this screen and stops MainService. A progress dialog opens
 * for each bind attempt and is dismissed on each return path.
 */
package com.beltatro.adas.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.beltatro.adas.bean.CodeData;
import com.beltatro.adas.service.MainService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BindPhoneActivity extends BaseActivity {

    @Bind(R.id.et_phone_bind)
    EditText etPhone;
    @Bind(R.id.et_code_bind)
    EditText etCode;
    @Bind(R.id.bt_send_code_bind)
    Button btSendCode;
    @Bind(R.id.btn_bind_phone)

    Button btBindPhone;


    private TimeCount time;

    private String openId;
    private ProgressDialog progressDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxentry;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initBaseTitle("绑定界面");
        // Read from the starting intent; weChatBindPhone sends nothing when it is empty.
        openId = getIntent().getStringExtra("openId");
        // Runs for 60000 ms with a tick each 1000 ms, showing the whole seconds left on the send
        // button.
        time = new TimeCount(60000, 1000);
        // Stays disabled until a send-code request is answered with code 0.
        btBindPhone.setEnabled(false);   //绑定按钮先设置为灰色
    }


    @OnClick({R.id.bt_send_code_bind, R.id.btn_bind_phone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_send_code_bind://发送手机验证码
                String phone_send = etPhone.getText().toString().trim(); //手机号
                sendCodeLoad(phone_send);
                break;
            case R.id.btn_bind_phone:
                // The dialog opens here, and weChatBindPhone dismisses it on each of its return
                // paths.
                progressDialog = ProgressDialog.show(this, "", "正在加载中...");
                weChatBindPhone();
                break;
        }
    }

    /**
     * 绑定手机微信联合登录
     */

    private void weChatBindPhone() {
        final String phone_bind = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Both checks come before any request: a malformed number or an empty code only shows a
        // toast.
        if (!CommonUtils.isPhoneNumber(phone_bind) || code.equals("")) {
            showToast(getString(R.string.please_enter_fill_info));
            progressDialog.dismiss();

            return;
        }
        if (!openId.equals("")) {
            Map<String, String> params = new HashMap<>();
            params.put("openId", openId);
            params.put("phone", phone_bind);
            params.put("entityId", "1");
            params.put("verifacationCode", code);

            OkhttpUtil.okHttpPost("https://api.example/adas/app/user/weChatBindPhone", params, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showNetworkFailed();
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.i("绑定手机号onResponse: " + response);
                    BindPhoneBean bindPhoneBean = CommonUtils.fromJson(response, BindPhoneBean.class);
                    if (bindPhoneBean == null) {
                        progressDialog.dismiss();
                        showToast("绑定失败");
                        return;
                    }
                    showToast(bindPhoneBean.getMessage());
                    // Success needs code 0 and this exact message text; any other reply has
                    // already shown the server message and only closes the dialog.
                    if (bindPhoneBean.getCode() == 0 && bindPhoneBean.getMessage().equals("绑定微信成功")) {
                        // These are the keys AnimationActivity's NextScreenTask reads, so with all
                        // three set the next launch goes straight to MainUi.
                        SpUtil.putString(context, "accessToken", bindPhoneBean.getData().getAccessToken());
                        SpUtil.putString(context, "userId", bindPhoneBean.getData().getUser().getUserId() + "");
                        SpUtil.putString(context, "phone", phone_bind);
                        startActivity(MainUi.class);
                        progressDialog.dismiss();
                        finish();
                        LogUtil.e("MainService销毁");
                        stopService(new Intent(context, MainService.class));

                    } else {
                        progressDialog.dismiss();
                    }


                }
            }, context);

        } else {
            progressDialog.dismiss();
        }

    }

    /**
     * 向服务器请求发送手机验证码
     *
     * @param phone 手机号
     */
    private void sendCodeLoad(final String phone) {

        //判断电话是否为空或者输入的号码是否符合格式
        if (!CommonUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.please_enter_fill_phone));
            return;
        }
        // The countdown starts before any reply, so the send button stays locked for 60 s even
        // when the request fails.
        time.start();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("phone", phone);
        OkhttpUtil.okHttpGet("https://api.example/adas/app/user/sendVerification", mapParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                /*倒计时时间结束后，按钮会恢复为setEnabled(true),当手机验证码请求成功时，绑定按钮变亮，注册按钮就不是倒计时不是开始状态*/
                LogUtil.i("onResponse: 验证码：" + response);
                CodeData codeData = CommonUtils.fromJson(response, CodeData.class);
                // Only a parsed reply with code 0 enables the bind button; nothing here disables
                // it again.
                if (codeData != null && codeData.getCode() == 0) {
                    btBindPhone.setEnabled(true);
                    showToast(getString(R.string.Sended_code) + phone);
                } else {
                    showToast("验证码发送失败");
                }
            }
        }, App.getInstance());


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks and onFinish from touching the buttons once the screen is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    //倒计时内部类
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /*
                 * 计时完毕时触发
                 */
        @Override
        public void onFinish() {
            // Restores the label and lets the user request a new code after the 60 s.
            btSendCode.setText(getString(R.string.Send_code));
            btSendCode.setEnabled(true);
        }

        /*
         * 计时过程显示
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // btSendCode is null once the binder's unbind has run.
            if (btSendCode != null) {
                btSendCode.setEnabled(false);
                // Integer division: 5400 ms left shows as 5 秒.
                btSendCode.setText(millisUntilFinished / 1000 + " 秒  ");
            }
        }


    }
}
