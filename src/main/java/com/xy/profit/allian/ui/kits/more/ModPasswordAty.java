/*
 * Lets the member change their password. The save button checks the three inputs locally, and if
 * they pass, changePassword posts the member id with the old and new password to the modPassword
 * endpoint. A success reply shows a toast and closes the screen; any other reply shows the
 * server's message. Every reply path first cancels the progress dialog created in onCreate if it
 * is showing.
 */
package com.xy.profit.allian.ui.kits.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.CustomProgressDialog;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.AppConfig;

import org.json.JSONObject;

public class ModPasswordAty extends BaseActivity {
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private CustomProgressDialog progressDialog;

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        oldPwdInput = (EditText)findViewById(R.id.etOldPwd);
        newPwdInput = (EditText)findViewById(R.id.etNewPwd1);
        confirmPwdInput = (EditText)findViewById(R.id.etNewPwd2);
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passwords are not trimmed, unlike the address form, so leading or trailing
                // spaces count as characters. The checks stop at the first failure with a toast.
                String oldPwd, newPwd, confirmPwd;
                oldPwd = oldPwdInput.getText().toString();
                newPwd = newPwdInput.getText().toString();
                confirmPwd = confirmPwdInput.getText().toString();

                if(StringUtils.isEmpty(oldPwd)) {
                    AppConfig.showActivityToast(ModPasswordAty.this, "请输入原密码");
                    return;
                }
                if(StringUtils.isEmpty(newPwd)) {
                    AppConfig.showActivityToast(ModPasswordAty.this, "请输入新密码");
                    return;
                }
                if(StringUtils.isEmpty(confirmPwd)) {
                    AppConfig.showActivityToast(ModPasswordAty.this, "请再次确认新密码");
                    return;
                }
                // An exact, case-sensitive match: abc and Abc count as different, and so do abc
                // and abc with a trailing space.
                if(!newPwd.equals(confirmPwd)) {
                    AppConfig.showActivityToast(ModPasswordAty.this, "两次输入密码不一致");
                    return;
                }
                changePassword(oldPwd, newPwd);
            }
        });
    }

    /**
     * Sends AppConfig.userId and both passwords as query parameters of a bodiless POST. The
     * confirmation is not sent, since the click handler already compared it.
     */
    private void changePassword(String oldPwd, String newPwd) {
        Uri.Builder builder = Uri.parse("http://api.example/service/index.php?r=webService/modPassword").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("old_password", oldPwd);
        builder.appendQueryParameter("new_password", newPwd);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The dialog is dismissed before parsing, so it closes even when reading
                        // the reply throws.
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        try {
                            if (jsonObject.getString("flag").equals("success")) {
                                AppConfig.showActivityToast(ModPasswordAty.this, "修改成功");
                                finish();
                            } else {
                                String msg    = jsonObject.getString("msg");
                                AppConfig.showActivityToast(ModPasswordAty.this, msg);
                            }
                        } catch (Exception e) {
                            // Unlike the address screens, a parse error here also tells the user
                            // the request failed.
                            e.printStackTrace();
                            AppConfig.showActivityToast(ModPasswordAty.this, "请求失败!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppConfig.showActivityToast(ModPasswordAty.this, "请求失败!");
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        });
        // A 5000 ms timeout with one retry; the backoff multiplier of 1.0 lets the retry wait up
        // to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        App.getInstance().addRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built in onCreate, so it exists before the save button can send a request
        // whose handlers call it.
        progressDialog = CustomProgressDialog.createDialog(this);
        setContentView(R.layout.ui_user_mod_password);
        initView();
    }
}
