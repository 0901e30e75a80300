/*
 * Creates an account for a phone number that was verified on the login screen. onCreate builds the
 * views, then shows the "_phone" extra in tvMobile. Tapping OK validates the password, the phone,
 * the repeated password and the terms checkbox, then calls register. register posts these with
 * channel, parent, device id and an invitation number. On success with non-empty data it shows a
 * toast and closes the screen.
 */
package com.xy.profit.allian.ui.kits.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.ui.kits.WebLoaderAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DeviceIdUtil;
import com.xy.profit.allian.utils.StringUtils;

import org.json.JSONObject;

public class RegisterAty extends BaseActivity {

    //手机号码
    private String phone;
    /**
     * Assigned in initViews, so onCreate must call initViews before setting the phone on it.
     */
    private TextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_register);

        initViews();


        // Read after initViews, so mobileView is already bound when the value is shown.
        phone = getIntent().getStringExtra("_phone");

        mobileView.setText(phone);
    }

    private void initViews() {

        mobileView = (TextView) findViewById(R.id.tvMobile);

        TextView backBtn = (TextView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAty.this.finish();
            }
        });

        //我同意
        final TextView doc = (TextView) findViewById(R.id.tvDoc);
        // Opens the terms page in WebLoaderAty through the _title and _url extras. Viewing it does
        // not tick the checkbox.
        doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterAty.this, WebLoaderAty.class);
                intent.putExtra("_title", "使用条款和隐私政策");
                intent.putExtra("_url", "http://server.example/fishlock/static/app_private.html");
                startActivity(intent);
            }
        });

        Button okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The password is checked before the phone, so when both are empty the password
                // message is the one shown.
                final String mobile = ((TextView) findViewById(R.id.tvMobile)).getText().toString().trim();
                final String pwd = ((EditText) findViewById(R.id.tvPwd)).getText().toString().trim();
                final String pwd2 = ((EditText) findViewById(R.id.tvPwd2)).getText().toString().trim();
                // The invitation number is trimmed but not validated, and it is sent even when
                // empty.
                final String inviteNo = ((EditText) findViewById(R.id.tvInviteNo)).getText().toString().trim();
                CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);

                if (StringUtils.isEmpty(pwd)) {
                    AppConfig.showActivityToast(RegisterAty.this, "密码不能为空！");
                    return;
                }

                if (StringUtils.isEmpty(mobile)) {
                    AppConfig.showActivityToast(RegisterAty.this, "手机号码不能为空！");
                    return;
                }

                if (!pwd.equals(pwd2)) {
                    AppConfig.showActivityToast(RegisterAty.this, "两次输入密码不一致！");
                    return;
                }

                // The terms checkbox is tested last, only after all text checks have passed.
                if (!cb.isChecked()) {
                    AppConfig.showActivityToast(RegisterAty.this, "请同意《使用条款和隐私政策》！");
                    return;
                }

                register(mobile, pwd, inviteNo);
            }
        });
    }


    //注册
    private void register(String mobile, String pwd, String inviteNo) {

        String imei = DeviceIdUtil.getDeviceId(RegisterAty.this);
        Uri.Builder builder = Uri.parse("http://server.example/fishlock/index.php?r=webService/register").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("channel", AppConfig.channelId);
        builder.appendQueryParameter("imei", imei);
        // The phone number is sent under the email parameter, as in login and password reset.
        builder.appendQueryParameter("email", mobile);
        builder.appendQueryParameter("password", pwd);
        builder.appendQueryParameter("parent", AppConfig.parentId);
        builder.appendQueryParameter("invitation_no", inviteNo);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A non-success flag shows the server's msg and keeps the form open
                            // for another try. A missing key throws and ends in the generic
                            // failure toast.
                            if (!response.getString("flag").equals("success")) {
                                String msg = response.getString("msg");
                                AppConfig.showActivityToast(RegisterAty.this, msg);
                                return;
                            }
                            String data = response.getString("data");
                            // When flag is success but data is empty, no toast is shown and the
                            // screen stays open.
                            if (!StringUtils.isEmpty(data)) {
                                AppConfig.showActivityToast(RegisterAty.this, "注册成功!");
                                RegisterAty.this.finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppConfig.showActivityToast(RegisterAty.this, "请求失败!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(RegisterAty.this, "请求失败!");
            }
        });

        // 5000 ms timeout, one retry and multiplier 1.0 allow at most two 5-second attempts before
        // the error toast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        App.getInstance().addRequest(jsonObjectRequest);
    }


}
