/*
 * Shows the earnings home screen. The fragment inflates its layout, fills two four-column grids of
 * shortcuts, and sends three Volley POST requests: account figures, a server-defined shortcut list
 * and a version check. onCreateView wires the grids before firing the requests, because the
 * responses write into the same lists the adapters hold and call the main adapter. The getInfo
 * response flows into showProfitData, which renders balances, may offer a reward dialog by
 * comparing the new total with the figure kept in TaskStateStore, and then stores the new total.
 * Accepting that dialog either opens the invite screen or opens a share panel whose success
 * callback posts a 100-point award.
 */
package com.xy.profit.allian.ui.kits;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.adapter.ProfitGridAdapter;
import com.xy.profit.allian.ui.adapter.WalletGridAdapter;
import com.xy.profit.allian.ui.risenumberview.RiseNumberTextView;
import com.xy.profit.allian.ui.widget.ReceiveDialog;
import com.xy.profit.allian.ui.widget.VersionCheckDialogFragment;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DeviceIdUtil;
import com.xy.profit.allian.utils.GridViewUtil;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.TaskStateStore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitFragment extends Fragment {
    /**
     * Host activity captured in onCreateView. The Volley callbacks, grid click handlers and share
     * toasts use it as their Context, and as the source of the package name when building explicit
     * intents.
     */
    private Activity activity;

    private GridView mainGrid;
    private GridView secondaryGrid;
    private ScrollView scrollView;
    ViewGroup bannerContainer;
    private ProfitGridAdapter mainAdapter;
    private WalletGridAdapter secondaryAdapter;
    private RiseNumberTextView balanceView;

    /**
     * Backing list of the main grid. ProfitGridAdapter is built over this exact instance, so
     * refreshes clear and refill it in place rather than assigning a new list. Each map holds id,
     * name, one of classname or phoneurl, and one of logo_resid or logo.
     */
    private List<HashMap<String, String>> mainItems = new ArrayList<HashMap<String, String>>();
    /**
     * Backing list of the secondary grid, filled with three fixed entries by initGridViews.
     */
    private List<HashMap<String, String>> secondaryItems = new ArrayList<HashMap<String, String>>();

    /**
     * Copies of ticket_status and ticket_count, written only when a getInfo response gets through
     * every earlier step of showProfitData.
     */
    private String ticketStatus;
    private String ticketCount;


    /**
     * Kept so onResume can pass the inflated view back into loadUserInfo.
     */
    private View rootView;

    public ProfitFragment() {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_profit, container, false);
        rootView = view;
        activity = getActivity();
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);
        initBanner();
        // Order matters: initGridViews assigns the grid fields that both setup methods
        // dereference, and mainAdapter must exist before the loadBottomSites response calls
        // notifyDataSetChanged on it.
        initGridViews(view);
        setupMainGrid();
        setupSecondaryGrid();
        balanceView = (RiseNumberTextView) view.findViewById(R.id.my_bal_money);
        // The three requests are queued together and may answer in any order. Because onResume
        // also calls loadUserInfo, a first display sends getInfo twice, and each reply runs
        // showProfitData.
        loadUserInfo(view);
        loadBottomSites();
        checkVersion(view);
        return view;
    }

    private void initBanner() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches balances every time the fragment returns to the foreground, so points earned
        // on other screens show up here; each reply reruns the reward check as well.
        loadUserInfo(rootView);
        GridViewUtil.setGridViewHeight(secondaryGrid);
    }


    private void loadUserInfo(final View view) {
        // Every request in this class puts its parameters in the query string of a POST with a
        // null JSON body. The reply must carry a flag field, and only the value success is acted
        // on.
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getInfo").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws if flag is absent, and the catch below swallows it,
                            // so a malformed reply leaves the screen unchanged with no toast; only
                            // transport failures reach the error listener.
                            String status = response.getString("flag");
                            if(status.equals("success")){
                                //成功
                                showProfitData(view, response.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppConfig.showActivityToast(activity, "用户信息获取失败!");
                    }
                });

        // Volley waits 5000 ms and then retries once. With a backoff multiplier of 1.0 the retry's
        // timeout grows to 10000 ms, so an unreachable server takes about 15 s before the error
        // toast appears.
        jsonRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        App.getInstance().addRequest(jsonRequest);
    }


    /**
     * Posts points and a reason for AppConfig.userId. The success branch does nothing, so the only
     * visible outcome is the error toast on transport failure. It is called from the share success
     * callback with 100.
     */
    private void addPoints(final View view, float points, String reason) {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/PointAddPointsCommon").buildUpon();
        builder.appendQueryParameter("reason", reason);
        builder.appendQueryParameter("points", String.valueOf(points));
        builder.appendQueryParameter("member_id", AppConfig.userId);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("flag");
                            if(status.equals("success")){
                                //成功
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppConfig.showActivityToast(activity, "积分增加失败!");
                    }
                });

        // With zero retries a timed-out attempt is final, so a request the server processed but
        // answered late is not sent again and cannot credit the points twice.
        jsonRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 0, 1.0f)));// 加分请求不重发
        App.getInstance().addRequest(jsonRequest);
    }


    /**
     * Renders a getInfo data object. One try wraps every step, so a key missing for getString, or
     * an unparsable number, stops all later steps: later balances stay stale, the click listeners
     * are not attached, the stored total is not updated and the ticket fields keep their old
     * values. Keys read with optString default to an empty string instead.
     */
    private void showProfitData(View view, JSONObject jsonObject) {
        try {
            AppConfig.ticketStatus  = jsonObject.getString("ticket_status");
            AppConfig.realName = jsonObject.optString("realname");
            AppConfig.alipayEmail = jsonObject.optString("alipayemail");
            /**全部收益*/
            final RiseNumberTextView riseNumber = view.findViewById(R.id.my_bal_money);
            // The all_reward text is replaced straight away by the next setText. What stays
            // visible is now_reward with four decimals, e.g. 12.345678 shows as ≈12.3457 while the
            // counter runs.
            riseNumber.setText(jsonObject.getString("all_reward"));
            DecimalFormat format = new DecimalFormat("######0.0000");
            final double reward = Double.parseDouble(jsonObject.getString("now_reward"));
            riseNumber.setText("≈"+format.format(reward));
            // The counter is driven toward now_reward as a float with a duration of 500. The end
            // listener then swaps in a two-decimal text, so 12.345678 settles at ≈12.35, because
            // DecimalFormat rounds half-even by default.
            riseNumber.withNumber((float) reward);
            riseNumber.setDuration(500L);
            riseNumber.start();
            riseNumber.setOnEnd(new RiseNumberTextView.OnEndListener() {
                @Override
                public void onEnd() {
                    DecimalFormat format = new DecimalFormat("######0.00");
                    riseNumber.setText("≈" + format.format(reward));
                }
            });

            /**今日收益*/
            TextView todayRewards = view.findViewById(R.id.tv_today_money);
            StringBuffer sb = new StringBuffer();
            sb.append("今日返利  ");
            // Reuses the four-decimal format. An empty today_reward counts as 0 and prints 0.0000,
            // while a missing key or a non-number aborts the rest of the method through the catch.
            sb.append(format.format(( !StringUtils.isEmpty(jsonObject.getString("today_reward"))) ? Double.parseDouble(jsonObject.getString("today_reward")):0));
            todayRewards.setText(sb.toString());

            /**累计收益*/
            TextView totalRewards = view.findViewById(R.id.tv_total_money);
            StringBuffer sbTotal = new StringBuffer();
            sbTotal.append("累计返利  ");
            // all_reward has no empty-string fallback, so an empty value throws
            // NumberFormatException here and skips the reward check and the stored-total update
            // below.
            sbTotal.append(format.format( Double.parseDouble(jsonObject.getString("all_reward"))));
            totalRewards.setText(sbTotal.toString());

            /** 红包领取 */
            if(shouldShowRedPacket(jsonObject.getString("all_reward"))) {
                ReceiveDialog.Builder receiveDialog = new ReceiveDialog.Builder(getContext());
                receiveDialog.setTitle("恭喜你获得以下红包");
                // The 100 shown here matches the points value that shareListener.onResult posts
                // through addPoints after a successful share.
                receiveDialog.setMoney("100");
                receiveDialog.setMoneyUnit("金币");
                receiveDialog.setMessage("分享到朋友圈即可领取");
                receiveDialog.setPositiveButton("开心领取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first, so the dialog is gone whether the click leads to the
                        // invite screen or to the share panel.
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Without a share link the share panel has nothing to point at, so the
                        // user is sent to MidInviteAty instead; no points are posted on this path.
                        if(AppConfig.shareUrl == null || AppConfig.shareUrl.equals("")) {
                            intent.setClassName(getContext().getPackageName(), MidInviteAty.class.getName());
                            startActivity(intent);
                            return;
                        }
                        shareInvite();
                    }
                });

                receiveDialog.setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                receiveDialog.create().show();
            }
            /**刷新本地余额*/
            TaskStateStore.saveLatestRewardsInfo(getContext(), jsonObject.getString("all_reward")); //无论如何都更新一下最新的余额


            /** 积分明细跳转 */
            TextView detail = view.findViewById(R.id.topDetail);
            // These listeners are set only when a response gets this far, and each later response
            // replaces them with an identical one.
            detail.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            startActivity(new Intent(activity, MidAccountListAty.class));
                        }
                    }
            );

            /** 消息跳转 */
            TextView message = view.findViewById(R.id.topMessage);
            message.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            startActivity(new Intent(activity, MidMessageAty.class));
                        }
                    }
            );

            // If ticket_count is missing, getString throws after everything above has been shown.
            // These fields then keep their previous values, although AppConfig.ticketStatus was
            // already set at the start of the method.
            this.ticketStatus = jsonObject.getString("ticket_status");
            this.ticketCount = jsonObject.getString("ticket_count");
            AppConfig.ticketStatus = this.ticketStatus;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 每当新增收益超过4毛钱就会触发红包
     */
    private boolean shouldShowRedPacket(String balance){
        // Scaling by 1000 compares thousandths. Saved 1.20 and new 1.65 give 450, which is above
        // 400, so the result is true; saved 1.20 and new 1.50 give 300, so false. A lower new
        // total gives a negative value and false.
        Boolean showFlag = false;
        String savedMoney = TaskStateStore.getLatestRewardsMoney(getContext());
        // With no stored total, as on the very first response, there is nothing to compare, so no
        // dialog is offered; showProfitData then stores the current total as the baseline.
        if (savedMoney == null || StringUtils.isNullOrEmpty(savedMoney)){
            return  false;
        }
        // An unparsable balance or stored value is caught here and leaves the result false.
        try{
            Double newBalance = Double.parseDouble(balance);
            Double savedBalance = Double.parseDouble(savedMoney);
            if( (newBalance - savedBalance) * 1000  > 400) {
                showFlag = true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return showFlag;
    }

    /**
     * Fetches the shortcuts for the main grid, sending the member and channel ids along with the
     * format flags.
     */
    private void loadBottomSites() {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getBottomSiteList").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("channel_id", AppConfig.channelId);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("test","11112222333: "+response);
                        try {
                            String status = response.getString("flag");
                            if (status.equals("success")) {
                                // Cleared only after a success flag, so a failed or malformed
                                // reply keeps the previous shortcuts. Clearing before the loop
                                // stops repeated calls from duplicating entries, but an exception
                                // midway leaves the list partly filled and the adapter unnotified.
                                mainItems.clear();
                                JSONArray jsonArray = response.getJSONArray("data");
                                for(int i = 0; i < jsonArray.length(); ++i) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    String id = jsonArray.getJSONObject(i).optString("id");
                                    map.put("id", id);
                                    map.put("name", jsonArray.getJSONObject(i).optString("name"));
                                    String targetString = "";
                                    String keyName = "";
                                    // Ids 1 to 7 map to built-in screens, with a bundled icon
                                    // resource id stored as a string. Ids 3 and 7 both open
                                    // MidFollowAty, with different icons. optString yields an
                                    // empty string for a missing id, so such an entry, like any
                                    // other unlisted id, falls into the web branch.
                                    if(id != null && id.equals("1")){
                                        //新人专享
                                        targetString = MidNewUserAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_newuser));
                                    }
                                    else if(id != null && id.equals("2")) {
                                        //邀请返利
                                        targetString = MidInviteAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_yaoqingfanli));
                                    }
                                    else if(id != null && id.equals("3")) {
                                        //游戏中心
                                        targetString = MidFollowAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_game));
                                    }
                                    else if(id != null && id.equals("4")) {
                                        //返利中心
                                        targetString = MidProfitCenterAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_fanlizhongxin));
                                    }
                                    else if(id != null && id.equals("5")) {
                                        //天天阅读
                                        targetString = MidNewspaperViewerAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_reading));
                                    }
                                    else if(id != null && id.equals("6")) {
                                        //关注返利
                                        targetString = MidDailyShareAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_guanzhufanli));
                                    }
                                    else if(id != null && id.equals("7")) {
                                        //立即赚钱
                                        targetString = MidFollowAty.class.getName();
                                        keyName = "classname";
                                        map.put("logo_resid", String.valueOf(R.drawable.ic_home_zhuanqian));
                                    }
                                    else {
                                        // Other ids become web links with a remote logo. For
                                        // example, id 9 with a phoneurl makes a tile that opens
                                        // WebLoaderAty. If phoneurl is missing, the value is empty
                                        // but the key is still stored.
                                        targetString = jsonArray.getJSONObject(i).optString("phoneurl");
                                        keyName = "phoneurl";
                                        map.put("logo", jsonArray.getJSONObject(i).optString("logo"));
                                    }
                                    // Exactly one of classname or phoneurl is stored per entry,
                                    // and itemClickListener checks that key to choose between an
                                    // explicit activity and the web loader.
                                    map.put(keyName, targetString);
                                    mainItems.add(map);
                                }
                                // Notify first so the adapter reports the new count. refreshGrids
                                // then re-runs GridViewUtil.setGridViewHeight on the grid and
                                // invalidates the ScrollView.
                                mainAdapter.notifyDataSetChanged();
                                refreshGrids();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppConfig.showActivityToast(activity, "请求失败!");
                    }
                });

        jsonRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        App.getInstance().addRequest(jsonRequest);
    }

    private void initGridViews(View view) {
        mainGrid = (GridView) view.findViewById(R.id.scr);
        secondaryGrid = (GridView) view.findViewById(R.id.scr1);

        // Cleared first, so a second onCreateView on the same fragment instance, as when its view
        // is recreated, does not append the three entries again.
        secondaryItems.clear();
        // Every entry here carries a classname, so tapping any of them opens that activity inside
        // this app's package.
        HashMap<String, String> withdrawItem = new HashMap<String, String>();//余额提现
        withdrawItem.put("name", "余额提现");
        withdrawItem.put("logo_resid", String.valueOf(R.drawable.ic_home_wodelibao));
        withdrawItem.put("classname", MidPocketAty.class.getName());
        secondaryItems.add(withdrawItem);

        HashMap<String, String> pointsDetailItem = new HashMap<String, String>();//积分明细
        pointsDetailItem.put("name", "积分明细");
        pointsDetailItem.put("logo_resid", String.valueOf(R.drawable.ic_home_jifenmingxi));
        pointsDetailItem.put("classname", MidAccountListAty.class.getName());
        secondaryItems.add(pointsDetailItem);

        HashMap<String, String> messageItem = new HashMap<String, String>(); //我的消息
        messageItem.put("name", "我的消息");
        messageItem.put("logo_resid", String.valueOf(R.drawable.ic_home_wodexiaoxi));
        messageItem.put("classname", MidMessageAty.class.getName());
        secondaryItems.add(messageItem);

    }

    private void setupMainGrid() {
        // The adapter holds mainItems itself, and the list stays empty until loadBottomSites
        // answers. With four columns, the seven built-in shortcuts fill two rows.
        mainAdapter = new ProfitGridAdapter(activity, mainItems);
        mainGrid.setAdapter(mainAdapter);
        mainGrid.setNumColumns(4);
        mainGrid.setHorizontalSpacing(2);
        mainGrid.setVerticalSpacing(2);
        mainGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mainGrid.setOnItemClickListener(itemClickListener);
        // Runs while the list is still empty; refreshGrids repeats it once data arrives.
        GridViewUtil.setGridViewHeight(mainGrid);
    }

    private void setupSecondaryGrid() {
        secondaryAdapter = new WalletGridAdapter(activity, secondaryItems);
        secondaryGrid.setAdapter(secondaryAdapter);
        secondaryGrid.setNumColumns(4);
        secondaryGrid.setHorizontalSpacing(2);
        secondaryGrid.setVerticalSpacing(2);
        secondaryGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Clicks read secondaryItems by position, which relies on the adapter presenting the list
        // in the same order.
        secondaryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                HashMap<String, String> item = secondaryItems.get(position);
                if (item != null && item.containsKey("classname")) {
                    Log.d("test", " classname = " + item.get("classname"));
                    Intent intent = new Intent();
                    intent.setClassName(activity.getPackageName(), item.get("classname"));
                    startActivity(intent);
                }
                else {
                    // Reached only for an entry without classname; it opens the web loader with
                    // that entry's name and phoneurl.
                    Intent intent = new Intent(activity, WebLoaderAty.class);
                    intent.putExtra("_title", secondaryItems.get(position).get("name"));
                    intent.putExtra("_url", secondaryItems.get(position).get("phoneurl"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Handles clicks on the main grid. An item with neither key does nothing when tapped. The
     * class name is resolved against the activity's own package, so each classname must be an
     * activity declared in this app, or startActivity throws ActivityNotFoundException.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> item = mainItems.get(position);
            if (item != null && item.containsKey("classname")) {
                Log.d("test", " classname = " + item.get("classname"));
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), item.get("classname"));
                startActivity(intent);
            }
            else if (item != null && item.containsKey("phoneurl")) {
                String url = item.get("phoneurl");
                String title = item.get("name");

                Intent intent = new Intent(activity, WebLoaderAty.class);
                intent.putExtra("_title", title);
                intent.putExtra("_url", url);
                startActivity(intent);
            }
        }
    };


    /**
     * 刷新布局内gridview
     */
    private void refreshGrids() {
        // Only the main grid is recomputed, because only its contents change at runtime;
        // invalidate makes the ScrollView redraw around it.
        GridViewUtil.setGridViewHeight(mainGrid);
        scrollView.invalidate();
    }

    /**
     * 检查版本更新
     */
    private void checkVersion(final View view) {


        // Sends the device id, channel, parent, user id and both forms of the app version, with
        // parseVersionCode deriving the numeric code from the version name. The client shows a
        // dialog whenever data is non-empty, so deciding whether an update exists is left to the
        // server's reply.
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/CheckVersion").buildUpon();
        builder.appendQueryParameter("imei", DeviceIdUtil.getDeviceId(getContext()));
        builder.appendQueryParameter("channel", AppConfig.channelId); //渠道号
        builder.appendQueryParameter("parent", AppConfig.parentId);  //ParentID
        builder.appendQueryParameter("userid", AppConfig.userId);    //用户ID
        String appVersionName = AppConfig.getVersionName(getContext());
        int appVersionCode = AppConfig.parseVersionCode(appVersionName);
        builder.appendQueryParameter("version", appVersionName);  //VersionName
        builder.appendQueryParameter("versionnum", String.valueOf(appVersionCode));  //VersionCode

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("flag");
                            if (status.equals("success")) {
                                String strData = response.getString("data");
                                Log.d("tst", "getLatestVerion data: " + strData);
                                // data is first read as a string, so an empty value means no
                                // dialog. Any non-empty data must be an object with version, url,
                                // versioninfo and html, or getJSONObject or getString throws and
                                // no dialog is shown. force is optional and becomes an empty
                                // string when absent.
                                if (!StringUtils.isEmpty(strData)) {
                                    String latestVersion = response.getJSONObject("data").getString("version");
                                    String downloadUrl = response.getJSONObject("data").getString("url");
                                    String versioncontent = response.getJSONObject("data").getString("versioninfo");
                                    String versionHtml = response.getJSONObject("data").getString("html");
                                    String forceUpdate = response.getJSONObject("data").optString("force"); //是否强制更新

                                    // The bundle passes only the version, download link, notes and
                                    // force flag to the dialog's newInstance.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("latestversion", latestVersion);
                                    bundle.putString("dlurl", downloadUrl);
                                    bundle.putString("versioncontent", versioncontent);
                                    bundle.putString("forceupdate", forceUpdate);

                                    VersionCheckDialogFragment newDialog = VersionCheckDialogFragment.newInstance(bundle);
                                    newDialog.showDialog(getFragmentManager());

                                }
                            }
                            else {
                                Log.d("tst", "getLatestVerion faild: " + response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed version check is silent apart from the stack trace, unlike the
                        // other requests, which show a toast.
                        error.printStackTrace();
                    }
                });

        jsonRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        App.getInstance().addRequest(jsonRequest);
    }



    /**
     * 打开分享面板
     */
    private void shareInvite() {
        // Builds a web card for AppConfig.shareUrl with the launcher icon as thumbnail, and offers
        // only the WeChat and WeChat moments targets. The dialog's positive button calls this only
        // when shareUrl is non-empty.
        UMImage image = new UMImage(getActivity(), R.drawable.ic_launcher);
        final UMWeb web = new UMWeb(AppConfig.shareUrl);
        web.setTitle("我有好多朋友都在这里赚钱邀请你一起来！首次进入送2元！");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("邀请好友得大礼包！");//描述
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .withText("hello")
                .setCallback(shareListener).open();
    }

    /**
     * Set by a field initializer, so the listener exists from construction and is ready before any
     * share panel opens. Only onResult posts points; errors and cancels just show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功了", Toast.LENGTH_LONG).show();
            // Posts 100 points, the amount the reward dialog promises. Every successful share
            // posts again.
            addPoints(null, 100, "extenal awards");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享取消了", Toast.LENGTH_LONG).show();
        }
    };

}
