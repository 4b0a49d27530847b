/*
 * Lets a user set a new password for a phone number. initView pre-fills the phone from a stored
 * "phone" value, and a tap on the commit button runs changePass. changePass checks the two
 * password entries locally, then posts the phone and new password to the server. It reads the code
 * field of the JSON reply to choose a toast, and on success it stores the phone and opens
 * LoginActivity.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity {
    @Bind(R.id.et_phone_change_activity)
    EditText etPhone;
    @Bind(R.id.et_new_pass2_change_activity)
    EditText etNewPass2;
    @Bind(R.id.et_new_pass_change_activity)
    EditText etNewPass;
    @Bind(R.id.bt_commit_change_activity)
    Button btCommit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pass;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initBaseTitle(getString(R.string.change_pass_activity));
        // A stored empty string means no phone is known, so the field is left as it is.
        String phone = SpUtil.getString(context, "phone", "");
        if (!phone.equals("")) {
            etPhone.setText(phone);
        }
    }

    /**
     * The switch reacts only to the commit button id; any other view passed in is ignored.
     */
    @OnClick(R.id.bt_commit_change_activity)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_commit_change_activity:
                changePass();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure. Differing entries are caught first,
     * so "abc" and "abcd" give the mismatch toast even though both are also too short. After that,
     * the trimmed phone must be non-empty and the trimmed password at least 6 characters long.
     */
    private void changePass() {
        final String phone = etPhone.getText().toString().trim();
        String newPass2 = etNewPass2.getText().toString().trim();
        String newpass = etNewPass.getText().toString().trim();
        if (!newPass2.equals(newpass)) {
            showToast(getString(R.string.wifi_password_checking));
        } else if (phone.equals("") || newpass.length() < 6) {
            showToast(getString(R.string.please_enter_fill_info));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("newPassword", newpass);
            Log.i("BaseActivity", "changePass: " + phone);
            // The request fields are named "phone" and "newPassword"; the result arrives in one of
            // the two callback methods below.
            OkhttpUtil.okHttpPost("https://api.example/adas/app/user/changePwd", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showNetworkFailed();
                }

                @Override
                public void onResponse(String response) {
                    Log.i("BaseActivity", "修改密码onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when the reply has no numeric code, and the
                        // catch turns that into the failure toast.
                        int code = jsonObject.getInt("code");
                        // Code 0 means success, -1 selects the current-password error, and any
                        // other value gives the general failure toast.
                        if (code == 0) {
                            showToast(getString(R.string.change_pass_success));
                            // The phone is stored only after success, so the next visit pre-fills
                            // it through initView.
                            SpUtil.putString(context, "phone", phone);
                            startActivity(LoginActivity.class);
                        } else if (code == -1) {
                            showToast(getString(R.string.current_pass_error));
                        } else {
                            showToast(getString(R.string.change_pass_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.change_pass_fail));
                    }
                }
            }, App.getInstance());
        }
    }
}
