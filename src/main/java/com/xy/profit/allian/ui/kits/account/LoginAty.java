/*
 * Signs a user in, either automatically from credentials saved by an earlier successful login or
 * from the name and password fields. It also opens the SMS verification page, whose verified phone
 * number starts either RegisterAty or FindPwdAty. login posts the credentials with channel, parent
 * and device id. On success it stores the user id in AppConfig, saves the credentials, starts push
 * with that id, opens MainActivity and finishes. A shared progress dialog is shown before each
 * login request and cancelled by either listener or in onDestroy.
 */
package com.xy.profit.allian.ui.kits.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.helper.PushHelper;
import com.xy.profit.allian.ui.CustomProgressDialog;
import com.xy.profit.allian.ui.kits.ActivityStack;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.ui.kits.MainActivity;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DeviceIdUtil;
import com.xy.profit.allian.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginAty extends BaseActivity {
    /**
     * TAG also names the SharedPreferences file holding the saved credentials, so changing it
     * drops every stored login.
     */
    public static final String TAG = "LoginAty";

    //缓存的账号和密码
    private String loginName = null;
    private String loginPwd = null;

    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);

        // initViews only attaches listeners and never touches progressDialog, so it can run before
        // the dialog is created below.
        initViews();

        //缓存数据
        progressDialog = CustomProgressDialog.createDialog(this);
        SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);

        loginName = prefs.getString("_login_name", "");
        loginPwd = prefs.getString("_login_pwd", "");

        // Auto-login happens only when both values are non-empty. They are saved together in
        // login's success path, so after one successful login each later launch signs in without a
        // tap. The dialog is shown here because login itself never shows it.
        if (!StringUtils.isEmpty(loginName) && !StringUtils.isEmpty(loginPwd)) {
            progressDialog.show();
            ((TextView) findViewById(R.id.tvName)).setText(loginName);
            ((TextView) findViewById(R.id.tvPwd)).setText(loginPwd);
            login(loginName, loginPwd);
        }
    }

    private void initViews() {
        //注册
        TextView tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RegisterPage runs the SMS verification UI and reports the outcome to afterEvent,
                // and only RESULT_COMPLETE goes on. data is cast to a map, and its "phone" entry
                // is forwarded as the "_phone" extra that RegisterAty reads.
                RegisterPage smssdk = new RegisterPage();
                smssdk.setRegisterCallback(new EventHandler() {
                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                            String country = (String) phoneMap.get("country");
                            String phone = (String) phoneMap.get("phone");
                            Intent intent = new Intent(LoginAty.this, RegisterAty.class);
                            intent.putExtra("_phone", phone);
                            startActivity(intent);
                        }
                    }
                });
                smssdk.show(LoginAty.this);
            }
        });

        //忘记密码
        TextView tvFindpwd = (TextView) findViewById(R.id.tvFindpwd);
        tvFindpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same verification flow as registration, but the verified phone opens FindPwdAty
                // instead.
                RegisterPage smssdk = new RegisterPage();
                smssdk.setRegisterCallback(new EventHandler() {
                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                            String country = (String) phoneMap.get("country");
                            String phone = (String) phoneMap.get("phone");
                            Intent intent = new Intent(LoginAty.this, FindPwdAty.class);
                            intent.putExtra("_phone", phone);
                            startActivity(intent);
                        }
                    }
                });
                smssdk.show(LoginAty.this);
            }
        });

        //登入
        Button loginBtn = (Button) findViewById(R.id.okBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String name = ((TextView) findViewById(R.id.tvName)).getText().toString().trim();
                final String pwd = ((TextView) findViewById(R.id.tvPwd)).getText().toString().trim();

                if (StringUtils.isEmpty(name)) {
                    AppConfig.showActivityToast(LoginAty.this, "登录名不能为空！");
                    return;
                }

                if (StringUtils.isEmpty(pwd)) {
                    AppConfig.showActivityToast(LoginAty.this, "密码不能为空！");
                    return;
                }

                // Avoids calling show on a dialog that is already visible, for example while the
                // auto-login started in onCreate is still pending.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                login(name, pwd);
            }
        });
    }

    /**
     * name and pwd are final because the success listener saves exactly these values once the
     * server accepts them.
     */
    private void login(final String name, final String pwd) {
        Uri.Builder builder = Uri.parse("http://server.example/fishlock/index.php?r=webService/login").buildUpon();
        String imei = DeviceIdUtil.getDeviceId(LoginAty.this);
        // channel and parent are sent as they currently stand in AppConfig's static fields.
        builder.appendQueryParameter("channel", AppConfig.channelId);
        builder.appendQueryParameter("parent", AppConfig.parentId);
        builder.appendQueryParameter("imei", imei);
        builder.appendQueryParameter("email", name);
        builder.appendQueryParameter("password", pwd);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is cancelled first, so it disappears on every delivered
                        // response, including a non-success flag and parse errors.
                        if (progressDialog.isShowing()) progressDialog.cancel();
                        try {
                            if (!response.getString("flag").equals("success")) {
                                String msg = response.getString("msg");
                                AppConfig.showActivityToast(LoginAty.this, msg);
                                return;
                            }

                            // data is first read as a string only to test it for emptiness, then
                            // read again as an object to get id. If data is not a JSON object,
                            // getJSONObject throws and the generic failure toast is shown.
                            String data = response.getString("data");
                            if (!StringUtils.isEmpty(data)) {
                                String id = response.getJSONObject("data").getString("id");
                                AppConfig.userId = id;

                                //存储用户名与密码
                                SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("_login_name", name);
                                editor.putString("_login_pwd", pwd);
                                // commit writes synchronously, so the saved credentials are stored
                                // before MainActivity starts.
                                editor.commit();

                                //传入推送
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userID", AppConfig.userId);
                                // Push is registered with the user id that was just stored in
                                // AppConfig.userId.
                                PushHelper.startPushWithParams(LoginAty.this, map);

                                startActivity(new Intent(LoginAty.this, MainActivity.class));
                                // Finishing removes the login screen, so going back from
                                // MainActivity doesn't return here.
                                LoginAty.this.finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppConfig.showActivityToast(LoginAty.this, "请求失败!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(LoginAty.this, "请求失败!");
                if (progressDialog.isShowing()) progressDialog.cancel();
            }
        });

        // 5000 ms timeout with one retry and no backoff growth gives at most two 5-second
        // attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        App.getInstance().addRequest(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the dialog if a request is still pending when the screen is destroyed.
        if (progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the activities handled by ActivityStack.finishAll rather than just this one.
        // Returning true stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.finishAll();

            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
