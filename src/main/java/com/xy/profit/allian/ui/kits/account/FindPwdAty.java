/*
 * Resets an account password for a phone number handed over by the previous screen. onCreate reads
 * the "_phone" extra, and initViews shows it in the tvEmail field and wires the back and OK
 * buttons. OK checks the three fields in turn and calls resetPassword only when all checks pass.
 * resetPassword posts the account, device id and new password to the findPwd service, and the
 * screen closes once the server reports success with non-empty data.
 */
package com.xy.profit.allian.ui.kits.account;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DeviceIdUtil;
import com.xy.profit.allian.utils.StringUtils;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPwdAty extends BaseActivity {

    //手机号码
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_findpwd);

        //手机号码
        phone = getIntent().getStringExtra("_phone");

        initViews();
    }

    private void initViews() {
        //Action Bar事件绑定
        TextView backBtn = (TextView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPwdAty.this.finish();
            }
        });

        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvEmail.setText(phone);

        Button okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 重置密码
                 */
                final String email = ((TextView) findViewById(R.id.tvEmail)).getText().toString().trim();
                final String pwd = ((TextView) findViewById(R.id.tvPwd)).getText().toString().trim();
                final String pwd2 = ((TextView) findViewById(R.id.tvPwd2)).getText().toString().trim();

                // Checks run in order and stop at the first failure with a toast. pwd2 needs no
                // empty check of its own, because it must equal a non-empty pwd. Both passwords
                // are trimmed first, so "ab " and "ab" count as matching.
                if (StringUtils.isEmpty(email)) {
                    AppConfig.showActivityToast(FindPwdAty.this, "账号不能为空！");
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    AppConfig.showActivityToast(FindPwdAty.this, "密码不能为空！");
                    return;
                }
                if (!pwd.equals(pwd2)) {
                    AppConfig.showActivityToast(FindPwdAty.this, "两次输入密码不一致！");
                    return;
                }
                resetPassword(email, pwd);
            }
        });
    }

    //重置密码
    private void resetPassword(String email, String pwd) {

        // Every field travels in the URL query string and the request body is null. The phone
        // number goes in the email parameter.
        final Uri.Builder builder = Uri.parse("http://server.example/fishlock/index.php?r=webService/findPwd").buildUpon();
        String imei = DeviceIdUtil.getDeviceId(FindPwdAty.this);
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("imei", imei);
        builder.appendQueryParameter("password", pwd);

        // If flag is anything but "success", the server's msg is shown and the screen stays open.
        // A missing flag, msg or data key makes getString throw JSONException, which the catch
        // turns into the generic failure toast.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!response.getString("flag").equals("success")) {
                                String msg = response.getString("msg");
                                AppConfig.showActivityToast(FindPwdAty.this, msg);
                                return;
                            }
                            String data = response.getString("data");
                            // When flag is success but data is empty, no toast is shown and the
                            // screen stays open.
                            if (!StringUtils.isEmpty(data)) {
                                AppConfig.showActivityToast(FindPwdAty.this, "修改成功!");
                                FindPwdAty.this.finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppConfig.showActivityToast(FindPwdAty.this, "请求失败!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(FindPwdAty.this, "请求失败!");
            }
        });

        // This gives a 5000 ms timeout, one retry and a backoff multiplier of 1.0. So there are at
        // most two attempts of 5 seconds each before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        App.getInstance().addRequest(jsonObjectRequest);
    }

}
