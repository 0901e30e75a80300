/*
 * Two-field form for a real name and an Alipay account; it submits both to the server itself and
 * reports the outcome to the caller. onCreate reads the title, starting values, hints and tip from
 * the intent, then initViews fills the views and wires the submit button. The button checks both
 * fields, shows the progress dialog and calls submitUserInfo. The response listener closes the
 * dialog and, only when the server reports the update, finishes with RESULT_OK and the two values
 * as result1 and result2. Any other outcome keeps the screen open with a toast.
 */
package com.xy.profit.allian.ui.kits.more;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.CustomProgressDialog;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.AppConfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilEditTextExtraAty extends BaseActivity{
    /**
     * Intent extras, copied in onCreate before initViews uses them.
     */
    private String titleText;
    private String content1;
    private String content2;
    private String editHint1;
    private String editHint2;
    private String tipText;


    private TextView titleView;
    private TextView tipView;
    private EditText realNameEdit;
    private EditText emailEdit;
    private Button pointButton;

    /**
     * Created in onCreate; the submit handler, both response listeners and onDestroy all rely on
     * it.
     */
    private CustomProgressDialog progressDialog = null;


    private void initViews() {
        this.findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UtilEditTextExtraAty.this.finish();
            }
        });



        titleView = (TextView) findViewById(R.id.tvTitle);
        tipView = (TextView) findViewById(R.id.tvTip);
        realNameEdit = (EditText) findViewById(R.id.etName1);
        emailEdit = (EditText) findViewById(R.id.etName2);
        pointButton = (Button) findViewById(R.id.getIntPointBtn);

        pointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText realNameEdit = (EditText) findViewById(R.id.etName1);
                EditText emailEdit = (EditText) findViewById(R.id.etName2);

                // Both fields must hold something besides whitespace; the untrimmed text is what
                // gets submitted.
                if (realNameEdit.getText().toString().trim().length() == 0 || emailEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(UtilEditTextExtraAty.this, "内容错误，请重新填写", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown only if not already up; whichever response listener runs closes it.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    // 提交真实姓名和支付宝账号
                    submitUserInfo(realNameEdit.getText().toString(),emailEdit.getText().toString());
                }


            }
        });

        titleView.setText(titleText);
        tipView.setText(tipText);

        // 显示初始值
        if (!"null".equalsIgnoreCase(content1)) {
            realNameEdit.setText(content1);
        }

        realNameEdit.setHint(editHint1);

        if (!"null".equalsIgnoreCase(content2)) {
            emailEdit.setText(content2);
        }

        emailEdit.setHint(editHint2);

    }

    /**
     * 提交用户信息：真实姓名和支付宝账号
     * @param realName
     * @param alipayEmail
     */
    private void submitUserInfo(String realName, String alipayEmail) {
        // Both values travel as query parameters next to member_id, with a null POST body.
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/SubmitUserInfo").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("realname", realName);
        builder.appendQueryParameter("alipayemail", alipayEmail);

        JsonObjectRequest req = new JsonObjectRequest(Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        Log.e("test","111122223333: " + data.toString());

                        // 直接将ProgressDialog消掉
                        if (UtilEditTextExtraAty.this.progressDialog.isShowing()) {
                            // Closed first, so it disappears whatever the reply says.
                            UtilEditTextExtraAty.this.progressDialog.cancel();
                        }

                        try {
                            if (data.getString("flag").equals("success")) { //服务器成功提交用户信息
                                // getString renders the "data" value as text even when it is an
                                // array.
                                AppConfig.showActivityToast(UtilEditTextExtraAty.this, data.getString("data"));
                                boolean mRequest = false;
                                JSONArray mRetJA = data.optJSONArray("data");
                                // The outcome is read only when "data" is an array of exactly one
                                // object. Any other shape leaves mRequest false and the screen
                                // open.
                                if (mRetJA != null && mRetJA.length() == 1) {
                                    String mResult = mRetJA.getJSONObject(0).optString("result");
                                    // A result of "0" means points were granted and "1" means the
                                    // info was saved without points; both count as an accepted
                                    // update. Any other value, e.g. "2", shows a failure and keeps
                                    // the screen open.
                                    if (mResult != null && mResult.equals("0")) { //请求成功
                                        mRequest = true;

                                        AppConfig.showActivityToast(UtilEditTextExtraAty.this, "积分获取成功!");

                                    } else if (mResult != null && mResult.equals("1")) {
                                        AppConfig.showActivityToast(UtilEditTextExtraAty.this, "信息已经更新，但积分获取失败!");
                                        mRequest = true;
                                    } else {
                                        AppConfig.showActivityToast(UtilEditTextExtraAty.this, "领取失败!");
                                    }
                                }

                                if(mRequest){
                                    Intent intent = new Intent();
                                    // The fields are read as they stand when the reply arrives.
                                    intent.putExtra("result1", UtilEditTextExtraAty.this.realNameEdit.getText().toString());
                                    intent.putExtra("result2", UtilEditTextExtraAty.this.emailEdit.getText().toString());
                                    UtilEditTextExtraAty.this.setResult(RESULT_OK, intent);
                                    UtilEditTextExtraAty.this.finish();
                                }

                            } else { //服务器验证不成功!
                                AppConfig.showActivityToast(UtilEditTextExtraAty.this, data.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Catches missing keys or malformed JSON in the reply and shows the
                            // same message as a network error.
                            AppConfig.showActivityToast(UtilEditTextExtraAty.this, "请求失败!");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(UtilEditTextExtraAty.this, "请求失败!");

                if (UtilEditTextExtraAty.this.progressDialog.isShowing()) {
                    UtilEditTextExtraAty.this.progressDialog.cancel();
                }
            }
        });

        // 5000 ms first timeout and one retry, which Volley gives 5000 + 5000 × 1 = 10000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        App.getInstance().addRequest(req);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_util_edittext_extra);

        progressDialog = CustomProgressDialog.createDialog(this);

        this.titleText = this.getIntent().getStringExtra("_title");
        this.content1 = this.getIntent().getStringExtra("_content1");
        this.content2 = this.getIntent().getStringExtra("_content2");
        this.editHint1 = this.getIntent().getStringExtra("_editHint1");
        this.editHint2 = this.getIntent().getStringExtra("_editHint2");

        this.tipText = this.getIntent().getStringExtra("_tip");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here stops it outliving the activity's window when the screen closes
        // with a request still pending.
        if (progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }



}
