/*
 * Builds the account tab, where each menu row opens its own activity and the header shows the
 * member's avatar, nickname and email from the server. onCreateView inflates the layout, wires the
 * rows and calls loadUserInfo, whose successful reply goes to bindUserInfo. onResume closes the
 * host activity when no member id is set, applies any avatar URL left in pendingAvatarUrl and
 * reapplies the nickname from AppConfig, so changes made on other screens appear when the tab
 * returns.
 */
package com.xy.profit.allian.ui.kits;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.deposit.DepositAty;
import com.xy.profit.allian.ui.kits.more.UserInfoAty;
import com.xy.profit.allian.ui.kits.shop.StoreCreateAty;
import com.xy.profit.allian.ui.kits.ticket.TicketListAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.StringUtils;

import org.json.JSONObject;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MoreFragment extends Fragment
{
    /**
     * The host activity, captured in onCreateView, is used as the Context for intents, toasts and
     * Glide.
     */
    private Activity activity;
    /**
     * avatarView and nameView are assigned only in bindUserInfo, and onResume depends on them.
     */
    private ImageView avatarView;
    private TextView nameView;

    /**
     * Static, so any class can leave an avatar URL here; onResume loads it once and then clears
     * it.
     */
    public static String pendingAvatarUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_more, container, false);

        activity = getActivity();

        view.findViewById(R.id.userInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, UserInfoAty.class));
            }
        });

        view.findViewById(R.id.about_deposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DepositAty.class));
            }
        });

        view.findViewById(R.id.about_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MidOrderAty.class));
            }
        });

        view.findViewById(R.id.about_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TicketListAty.class));
            }
        });

        view.findViewById(R.id.about_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MidShopAty.class));
            }
        });

        view.findViewById(R.id.about_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, StoreCreateAty.class));
            }
        });

        view.findViewById(R.id.about_kufu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MidAppContactStaffAty.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.about_aboutus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MidAppAboutAty.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.about_questions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the questions page in WebLoaderAty with a fixed title and URL, through the
                // "_title" and "_url" extras that screen reads.
                Intent intent = new Intent(activity, WebLoaderAty.class);
                intent.putExtra("_title", "常见问题");
                intent.putExtra("_url", "http://server.example/fishlock/static/user_questions.html");
                startActivity(intent);
            }
        });

        loadUserInfo(view);

        return view;
    }

    private void loadUserInfo(final View view)
    {
        // Posted with member_id; the reply's "data" object carries the profile fields.
        Uri.Builder builder = Uri.parse("http://server.example/fishlock/index.php?r=webService/getInfo").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Only a "success" flag leads to binding; other replies and parse
                            // errors are printed and leave the header as it was.
                            if (jsonObject.getString("flag").equals("success")) {
                                // 更新头像为服务器上的
                                // 并且更新个人信息栏的姓名
                                final String avatarUrl = String.valueOf(jsonObject.getJSONObject("data").get("portrait"));
                                bindUserInfo(view, jsonObject.getJSONObject("data"));
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppConfig.showActivityToast(activity, "个人信息获取失败!");
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000,
                1,
                1.0F));

        App.getInstance().addRequest(req);
    }

    /**
     * Each field is read with getString, so a missing key throws and skips everything after it;
     * for example, a missing "email" leaves the name and avatar unset.
     */
    private void bindUserInfo(View view, JSONObject obj) {
        try
        {
            avatarView = (ImageView)view.findViewById(R.id.iv_logo);

            // user - name
            nameView = (TextView)view.findViewById(R.id.tvName);
            TextView tvPhone = (TextView)view.findViewById(R.id.tvPhone);
            tvPhone.setText(obj.getString("email"));

            // An empty nickname keeps the layout's existing name text, yet AppConfig.nickname is
            // still overwritten below.
            if(!StringUtils.isNullOrEmpty(obj.getString("nickname")))
                nameView.setText(obj.getString("nickname"));

            AppConfig.nickname = obj.getString("nickname");
            
            // avatar
            final String avatarUrl = obj.getString("portrait");
            final String userName = obj.getString("nickname");
            // Circle-crops the portrait and cross-fades it in over 1000 ms, the same Glide chain
            // onResume uses.
            Glide.with(activity)
                    .load(avatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(avatarView);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try{
            // With no member id, the host activity is closed and nothing else in this method runs.
            if(AppConfig.userId == null)
            {
                activity.finish();
                return;
            }

            // load avatar
            if(!StringUtils.isEmpty(pendingAvatarUrl))
            {
                Glide.with(activity)
                        .load(pendingAvatarUrl)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .into(avatarView);
                pendingAvatarUrl = null;
            }

            // Reapplies the nickname kept in AppConfig, which bindUserInfo updates on each
            // successful load.
            if(!StringUtils.isNullOrEmpty(AppConfig.nickname))
                nameView.setText(AppConfig.nickname);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
