/*
 * Shows the signed-in member's profile and lets the user edit parts of it. onCreate builds the
 * progress dialog and wires the click handlers. Then loadUserInfo fetches the profile, and
 * showUserInfo fills the views and stores the real name and Alipay account in AppConfig. Edits go
 * through other screens started for a result. onActivityResult copies the returned text into the
 * views and AppConfig, and for single-field edits sends it with modifyUserInfo, whose success
 * reloads the profile. AppConfig.userId, realName, alipayEmail and nickname are static state
 * shared by the request builders and the click handlers.
 */
package com.xy.profit.allian.ui.kits.more;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.CustomProgressDialog;
import com.xy.profit.allian.ui.kits.ActivityStack;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.StringUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

public class UserInfoAty extends BaseActivity{
    // 显示用户头像
    private ImageView logoView;

    /**
     * 用户信息提交服务器时的进度框
     */
    private CustomProgressDialog progressDialog;

    private TextView sexView;


    // 我们APP的SD卡目录的路径
    private String woopDirPath = new File(Environment.getExternalStorageDirectory(), "").getPath()
            + "/woop/";

    private String defaultText = "";

    // 加载用户信息
    private void loadUserInfo() {
        // Every parameter, member_id included, goes in the URL query string, and the POST body is
        // null.
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getInfo")
                .buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);

        JsonObjectRequest req = new JsonObjectRequest(Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            // A flag other than "success" is ignored with no message; a missing
                            // key throws and is only printed.
                            if (data.getString("flag").equals("success")) {
                                showUserInfo(data.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(UserInfoAty.this, "请求失败!");
            }
        });
        // This gives a 5000 ms timeout, one retry and a multiplier of 1. Volley grows the timeout
        // by timeout × multiplier, so the retry waits 5000 + 5000 × 1 = 10000 ms, for at most two
        // attempts in all.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        // Queues the request through App; the listeners above run when a reply or error arrives.
        App.getInstance().addRequest(req);
    }

    // 修改用户信息
    private void modifyUserInfo(final String type, String content) {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/modUser")
                .buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter(type, content);

        JsonObjectRequest req = new JsonObjectRequest(Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        // The dialog is closed before the flag is read, so it goes away on both
                        // success and failure replies.
                        if (UserInfoAty.this.progressDialog.isShowing()) {
                            UserInfoAty.this.progressDialog.cancel();
                        }
                        try {
                            if (data.getString("flag").equals("success")) {
                                // 修改用户信息成功，提示后重新加载用户信息
                                AppConfig.showActivityToast(UserInfoAty.this, data.getString("msg"));
                                // Reloading pulls the stored values back from the server, so the
                                // screen shows what was saved and not only the local edit.
                                loadUserInfo();
                            } else {
                                // 修改失败，提示原因即可
                                AppConfig.showActivityToast(UserInfoAty.this, data.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or timeout errors after the retry land here, and AppConfig keeps the
                // locally edited value.
                AppConfig.showActivityToast(UserInfoAty.this, "用户信息修改失败!");
                if (UserInfoAty.this.progressDialog.isShowing()) {
                    UserInfoAty.this.progressDialog.cancel();
                }
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        App.getInstance().addRequest(req);
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo(JSONObject data) {
        try {
            TextView name = (TextView) this.findViewById(R.id.tvName);
            TextView phone = (TextView) this.findViewById(R.id.tvPhone);
            TextView sex = (TextView) this.findViewById(R.id.tvSex);
            TextView birthday = (TextView) this.findViewById(R.id.tvBirthday);
            TextView tvEmail = (TextView) this.findViewById(R.id.tvEmail);

            TextView tvAccountRealName = (TextView) this.findViewById(R.id.tvAccountRealName); //真实姓名


            // optString gives "" for a missing key. The getString calls below instead throw and
            // jump to the catch, which leaves the later views and listeners unset.
            AppConfig.realName = data.optString("realname"); //服务器给的真实姓名
            AppConfig.alipayEmail = data.optString("alipayemail"); //服务器给的支付宝账号

            // 真实姓名和支付宝账号如果有为空的 就提醒完善
            if (StringUtils.isNullOrEmpty(AppConfig.realName) || StringUtils.isNullOrEmpty(AppConfig.alipayEmail)) {
                Toast.makeText(getApplicationContext(), "请完善实名信息和支付宝信息，可免费获取积分！", Toast.LENGTH_LONG).show();
            }

            if (!StringUtils.isNullOrEmpty(AppConfig.realName)) {
                tvAccountRealName.setText(AppConfig.realName);
            }

            if (!StringUtils.isNullOrEmpty(AppConfig.alipayEmail)) {
                tvEmail.setText(AppConfig.alipayEmail);
            }

            // An empty nickname leaves the layout's existing text in place instead of blanking it.
            if (!StringUtils.isNullOrEmpty(data.getString("nickname"))) {
                name.setText(data.getString("nickname") + " ");
            }
            phone.setText(data.getString("email") + " ");  //此处显示登录用的邮箱
            // Only "0" maps to male; every other value, including an empty string, shows female. A
            // trailing space is appended, as on the other fields.
            sex.setText(data.getString("sex").equals("0") ? "男 " : "女 ");
            birthday.setText(data.getString("birthday") + " ");

            // 显示头像
            final ImageView logoImage = (ImageView) this.findViewById(R.id.iv_logo);

            String avatar = data.getString("portrait");
            // The avatar URL is loaded asynchronously, cropped to a circle and faded in over 1000
            // ms.
            Glide.with(this).load(avatar)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(logoImage);

            RelativeLayout rlExit = (RelativeLayout) findViewById(R.id.rlExit);
            // setOnClickListener replaces the earlier listener, so repeated loads do not stack
            // handlers.
            rlExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 取消保存登录信息
                    Editor editor = UserInfoAty.this.getSharedPreferences(LoginAty.TAG, Context.MODE_PRIVATE).edit();
                    // Blanking the saved name and password in the preferences file named
                    // LoginAty.TAG stops them from being reused. commit writes synchronously
                    // before the screen changes.
                    editor.putString("_login_name", "");
                    editor.putString("_login_pwd", "");
                    editor.commit();

                    // With the id cleared, later requests built in this process carry no member id
                    // value.
                    AppConfig.userId = null;
                    // 跳出到登录界面
                    Intent intent = new Intent(UserInfoAty.this, LoginAty.class);
                    // NEW_TASK with CLEAR_TOP starts the login screen, and removes the activities
                    // above it if it is already in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // 关闭主界面
                    ActivityStack.finishByName("com.xy.profit.allian.ui.kits.MainActivity");

                    // 显示消息
                    AppConfig.showActivityToast(UserInfoAty.this, "注销成功！");
                }
            });

            // If "pid" is missing, this throws, and the catch skips the two listeners below.
            data.getString("pid");
            RelativeLayout rePortrait = (RelativeLayout) this.findViewById(R.id.rePortrait);
            rePortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            final RelativeLayout rlPhone = (RelativeLayout) this.findViewById(R.id.rlPhone);
            rlPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 初始化各种按钮的响应
    private void initListeners() {
        logoView = (ImageView) this.findViewById(R.id.iv_logo);
        this.findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UserInfoAty.this.finish();
            }
        });
        this.findViewById(R.id.modpwd).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UserInfoAty.this.startActivity(new Intent(UserInfoAty.this, ModPasswordAty.class));
            }
        });
        this.findViewById(R.id.addressManage).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UserInfoAty.this.startActivity(new Intent(UserInfoAty.this, AddressManageAty.class));
            }
        });

        // 昵称设置
        this.findViewById(R.id.name).setOnClickListener(new OnClickListener() {
            // Opens the single-field editor on the cached nickname; request code 1005 routes its
            // reply in onActivityResult.
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoAty.this, UtilEditTextAty.class);
                intent.putExtra("_title", "昵称");
                intent.putExtra("_content", AppConfig.nickname);
                intent.putExtra("_tip", "取个好名字可以让生活棒棒哒。。。");

                UserInfoAty.this.startActivityForResult(intent, 1005);
            }
        });


        //1010 到 1012 实名和支付宝相关完善界面
        this.findViewById(R.id.realname).setOnClickListener(new OnClickListener() {
            // A field counts as missing when it is null, "", or the text "null" in any case. If
            // either is missing, the combined editor (1012) opens so both are filled together;
            // otherwise only the real name is edited (1010). Example: realName "Li" with
            // alipayEmail "NULL" opens the combined editor.
            @Override
            public void onClick(View view) {
                // 1.首先检测支付宝和真实姓名 如果其中一个没有填写 则默认加到实名界面
                if (AppConfig.realName == null || AppConfig.realName.equals("") || AppConfig.realName.equalsIgnoreCase("null") || AppConfig.alipayEmail == null || AppConfig.alipayEmail.equals("") || AppConfig.alipayEmail.equalsIgnoreCase("null")) {
                    startCompleteInfoEdit();
                } else { // 2.都有实名信息的情况下，则启动真实姓名通用修改界面
                    startRealNameEdit();
                }
            }
        });

        this.findViewById(R.id.rlEmail).setOnClickListener(new OnClickListener() {
            // Uses the same missing test as the real-name row; with both values present, only the
            // Alipay account is edited (1011).
            @Override
            public void onClick(View view) {
                // 1.首先检测支付宝和真实姓名 如果其中一个没有填写 则默认加到实名界面
                if (AppConfig.realName == null || AppConfig.realName.equals("") || AppConfig.realName.equalsIgnoreCase("null") || AppConfig.alipayEmail == null || AppConfig.alipayEmail.equals("") || AppConfig.alipayEmail.equalsIgnoreCase("null")) {
                    startCompleteInfoEdit();
                } else { // 2.都有实名信息的情况下，则启动支付宝通用修改界面
                    startAlipayEdit();
                }
            }
        });


        // 性别修改
        this.findViewById(R.id.sexlayout).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });


        // 生日设置
        this.findViewById(R.id.birthdaylayout).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });


    }


    /**
     * 进入用户真实姓名和支付宝完善界面
     */

    private void startCompleteInfoEdit() {
        // The combined editor submits both values itself and returns them as result1 and result2
        // only after the server accepts them.
        Intent intent = new Intent(UserInfoAty.this, UtilEditTextExtraAty.class);
        intent.putExtra("_title", "完善真实姓名以及支付宝账号，获取免费积分");
        intent.putExtra("_content1", AppConfig.realName);
        intent.putExtra("_content2", AppConfig.alipayEmail);
        intent.putExtra("_editHint1", "请输入真实姓名");
        intent.putExtra("_editHint2", "请输入支付宝账号");
        intent.putExtra("_tip", "请如实填写，否则提现时将出现不可预知错误");
        UserInfoAty.this.startActivityForResult(intent, 1012);
    }

    /**
     * 进入真实姓名修改界面
     */
    private void startRealNameEdit() {
        Intent intent = new Intent(UserInfoAty.this, UtilEditTextAty.class);
        intent.putExtra("_title", "真实姓名");
        intent.putExtra("_content", AppConfig.realName);
        intent.putExtra("_tip", "请如实填写，否则提现时将出现不可预知错误");
        // Request code 1010 makes onActivityResult save the reply as the "realname" field.
        UserInfoAty.this.startActivityForResult(intent, 1010);
    }


    /**
     * 进入支付宝修改界面
     */
    private void startAlipayEdit() {
        Intent intent = new Intent(UserInfoAty.this, UtilEditTextAty.class);
        intent.putExtra("_title", "支付宝账号");
        intent.putExtra("_content", AppConfig.alipayEmail);
        intent.putExtra("_tip", "请如实填写，否则提现时将出现不可预知错误");
        // Request code 1011 makes onActivityResult save the reply as the "alipayemail" field.
        UserInfoAty.this.startActivityForResult(intent, 1011);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String type = null;

        // The editors' back buttons finish without setResult, which arrives here as
        // RESULT_CANCELED and changes nothing. This check also guards the getExtras calls below.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1005: {
                String content = data.getExtras().getString("result");
                TextView tvName = (TextView) this.findViewById(R.id.tvName);
                // The editor returns the old value when the input is blank, so content is either
                // new text or the prior nickname. The view changes only for non-empty text, but
                // AppConfig and the server get content either way.
                if (!StringUtils.isNullOrEmpty(content)) {
                    tvName.setText(content);
                }
                AppConfig.nickname = content;
                modifyUserInfo("nickname", content);
                break;
            }
            case 1004:
                // An invitation code is rejected when it is empty or equal to the member's own id,
                // e.g. userId "42" with code "42". Any other code is sent as the pid field.
                String content = data.getExtras().getString("result");
                if (StringUtils.isNullOrEmpty(content)) {
                    AppConfig.showActivityToast(this, "请输入邀请码");
                } else if (content.equals(AppConfig.userId)) {
                    AppConfig.showActivityToast(this, "不能邀请自己");
                } else {
                    modifyUserInfo("pid", content);
                }
                break;

            case 1010: {
                // type names the server field, so the same modifyUserInfo call in 1011 sends
                // "alipayemail" instead.
                type = "realname";
                String mRealname = data.getExtras().getString("result");

                TextView tvRealname = (TextView) this.findViewById(R.id.tvAccountRealName);
                if (!StringUtils.isNullOrEmpty(mRealname)) {
                    tvRealname.setText(mRealname);
                }
                AppConfig.realName = mRealname;
                modifyUserInfo(type, mRealname);
                break;
            }

            case 1011: {
                type = "alipayemail";
                String mEmail = data.getExtras().getString("result");
                TextView tvEmail = (TextView) this.findViewById(R.id.tvEmail);
                if (!StringUtils.isNullOrEmpty(mEmail)) {
                    tvEmail.setText(mEmail);
                }

                AppConfig.alipayEmail = mEmail;
                modifyUserInfo(type, mEmail);
                break;
            }
            case 1012: { //完善真实姓名 和 支付宝
                //真实姓名
                String realname = data.getExtras().getString("result1");
                TextView tvRealname = (TextView) this.findViewById(R.id.tvAccountRealName);
                if (!StringUtils.isNullOrEmpty(realname)) {
                    tvRealname.setText(realname);
                }

                AppConfig.realName = realname;


                //支付宝账号
                String  email = data.getExtras().getString("result2");
                TextView tvEmail = (TextView) this.findViewById(R.id.tvEmail);
                if (!StringUtils.isNullOrEmpty(email)) {
                    tvEmail.setText(email);
                }

                AppConfig.alipayEmail = email;
                break;
            }

            default:
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before anything else, because the response listeners call isShowing on it.
        progressDialog = CustomProgressDialog.createDialog(this);
        // Must come before the findViewById calls in initListeners and showUserInfo.
        setContentView(R.layout.ui_user_info);

        File woopDir = new File(this.woopDirPath);
        // mkdir creates only the last folder level, and its result is not checked.
        if (!woopDir.exists() && !woopDir.isDirectory()) {
            woopDir.mkdir();
        }

        sexView = (TextView) this.findViewById(R.id.tvSex);

        // Listeners are wired before the profile request, so the buttons work while it is in
        // flight. loadUserInfo returns at once and the views fill in later.
        initListeners();
        loadUserInfo();

        // A caller-supplied mode of 1, 2 or 3 opens the matching editor straight away on top of
        // this screen; 0 or an absent extra opens none.
        int mode = getIntent().getIntExtra("mode", 0);
        if (mode == 1) //实名进入
        {
            startRealNameEdit();
        } else if (mode == 2) { //支付宝进入
            startAlipayEdit();
        } else if (mode == 3) { // 完善进入
            startCompleteInfoEdit();
        }
    }



}
