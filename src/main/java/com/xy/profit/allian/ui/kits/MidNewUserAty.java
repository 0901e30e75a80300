/*
 * Shows the newbie-task reward screen: six task buttons whose text, colour and enabled state
 * follow a per-task state of -1, 0 or 1. On each resume the states are loaded from TaskStateStore,
 * painted, then checked again against local share counts and three server queries, which repaint
 * when they answer. A tap on a task in state 0 shows a reward dialog, and its confirm button posts
 * a points request. A successful claim saves "1" for that task. In state -1 the tap opens the
 * share panel or another activity where the task can be done.
 */
package com.xy.profit.allian.ui.kits;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.widget.ReceiveDialog;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DeviceIdUtil;
import com.xy.profit.allian.utils.ShareRewardUtils;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.TaskStateStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is read and written on the main thread: the lifecycle, the click handlers and the
 * Volley callbacks all touch the six state ints and the button views.
 */
public class MidNewUserAty extends BaseActivity implements View.OnClickListener {
    // 新手任务学习状态 -1,未开始做，0完成，未领取,1完成，已领取
    private int wxShareState = -1;
    private int circleShareState = -1;
    private int hasChildState = -1;
    private int playGameState = -1;
    private int childTaskState = -1;
    private int dailyTaskState = -1;

    /**
     * Each Button view is paired with a Value view except the daily task; the Value view's text
     * supplies the claimed amount, which onClick parses.
     */
    private TextView shareWxButton = null;
    private TextView shareWxValue = null;
    private TextView shareCircleButton = null;
    private TextView shareCircleValue = null;
    private TextView hasChildButton = null;
    private TextView hasChildValue = null;
    private TextView playGameButton = null;
    private TextView playGameValue = null;
    private TextView childTaskButton = null;
    private TextView childTaskValue = null;
    private TextView dailyTaskButton = null;
    /**
     * A key is added when a claim is sent and removed when the success or error listener runs, so
     * each task has at most one claim in flight.
     */
    private final Set<String> claimingKeys = new HashSet<String>();// 已发出、未收到回复的领取请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_newuser);
        initViews();
    }

    /**
     * The activity itself handles clicks for all six task buttons and dispatches by view id; the
     * back button just finishes.
     */
    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareWxButton = (TextView) findViewById(R.id.tv_getrewards_sharewx);
        shareWxValue = (TextView) findViewById(R.id.tv_value_sharewx);
        shareCircleButton = (TextView) findViewById(R.id.tv_getrewards_sharecircle);
        shareCircleValue = (TextView) findViewById(R.id.tv_value_sharecircle);
        hasChildButton = (TextView) findViewById(R.id.tv_getrewards_haschild);
        hasChildValue = (TextView) findViewById(R.id.tv_value_haschild);
        playGameButton = (TextView) findViewById(R.id.tv_getrewards_playgame);
        playGameValue = (TextView) findViewById(R.id.tv_value_playgame);
        childTaskButton = (TextView) findViewById(R.id.tv_getrewards_childtask);
        childTaskValue = (TextView) findViewById(R.id.tv_value_childtask);
        dailyTaskButton = (TextView) findViewById(R.id.tv_getrewards_dailytask);

        shareCircleButton.setOnClickListener(this);
        hasChildButton.setOnClickListener(this);
        playGameButton.setOnClickListener(this);
        childTaskButton.setOnClickListener(this);
        dailyTaskButton.setOnClickListener(this);

        shareWxButton.setOnClickListener(this);
    }

    /**
     * Sends the claim for one task, marks it 1 both in TaskStateStore and in memory on success,
     * and repaints its button; configkey names both the stored task and the dedup entry.
     */
    private void requestAddPoint(final float addpoint, final String addreason, final String configkey) {
        // Set.add returns false when the key is already present, so a second confirm for the same
        // task is dropped until the first reply arrives.
        if (!claimingKeys.add(configkey)) {
            return;
        }
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/PointAddPointsCommon").buildUpon();
        builder.appendQueryParameter("reason", addreason);
        // The amount is sent scaled by 1000 as a float string, e.g. addpoint 0.5f gives "500.0".
        builder.appendQueryParameter("points", String.valueOf(addpoint * 1000));
        builder.appendQueryParameter("member_id", AppConfig.userId);

        Log.e("test", "aaaaabbbbcccc requestAddPoint addpoint:" + addpoint + ", addreason: " + addreason);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The key is released before parsing, so a failed or unparseable reply still lets
                // the user try again.
                claimingKeys.remove(configkey);
                try {
                    String flag = response.getString("flag");
                    if (flag.equals("success")) {
                        Log.e("test", " requestAddPoint 领取成功 ");
                        // The "1" is saved before the in-memory update, so the next
                        // refreshTaskStates also sees the task as claimed.
                        TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, configkey, "1");
                        if (configkey.equals("firstwxshare")) {
                            wxShareState = 1;
                            updateButtonState(shareWxButton, wxShareState);
                        } else if (configkey.equals("firstcircleshare")) {
                            circleShareState = 1;
                            updateButtonState(shareCircleButton, circleShareState);
                        } else if (configkey.equals("firsthaschild")) {
                            hasChildState = 1;
                            updateButtonState(hasChildButton, hasChildState);
                        } else if (configkey.equals("firstplaygame")) {
                            playGameState = 1;
                            updateButtonState(playGameButton, playGameState);
                        } else if (configkey.equals("firstchildtask")) {
                            childTaskState = 1;
                            updateButtonState(childTaskButton, childTaskState);
                        }

                        // The all-done flag needs dailyTaskState == 1 as well, and only
                        // refreshTaskStates sets that field, from the stored daily reward state;
                        // claiming the last first-time task alone does not set it.
                        if (wxShareState == 1 && circleShareState == 1 && hasChildState == 1 && playGameState == 1 && childTaskState == 1 && dailyTaskState == 1) {
                            TaskStateStore.saveNewbieTaskState(MidNewUserAty.this, "1");
                        }

                        // Only a "success" flag returns early; any other flag, a missing key or an
                        // exception falls through to the failure toast.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConfig.showActivityToast(MidNewUserAty.this, "领取失败!");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                claimingKeys.remove(configkey);
                AppConfig.showActivityToast(MidNewUserAty.this, "领取失败!");
            }
        });
        // With a 5000 ms timeout the error listener runs after about five seconds with no reply,
        // which frees the key for another try.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));// 加分请求不重发
        App.getInstance().addRequest(request);
    }

    /**
     * cash is only the label shown in the dialog, while addreason is the text sent to the server;
     * the claim is sent only from the positive button, so closing the dialog any other way claims
     * nothing.
     */
    private void showRewardDialog(final float addpoint, String cash, final String addreason, final String configkey) {
        ReceiveDialog.Builder builder = new ReceiveDialog.Builder(MidNewUserAty.this);
        builder.setTitle("恭喜你获得以下奖励");
        builder.setMoney(String.valueOf(addpoint));
        builder.setMoneyUnit("元");
        builder.setMessage(" " + cash + " ");
        builder.setPositiveButton("领取", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestAddPoint(addpoint, addreason, configkey);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 按任务状态设置按钮文字与样式：-1 未达成，0 可领取，其它为已领取
    private void updateButtonState(TextView buttonView, int buttonstate) {
        // refreshTaskStates can call this before initViews has run only if views are missing, so a
        // null view is skipped rather than crashing.
        if (null == buttonView) {
            return;
        }
        String buttontext = "去领取";
        // For -1 the label depends on which button this is, checked by identity: the two share
        // buttons, the recruit button and the play-game button stay enabled so the user can go do
        // the task. The child-task and daily-task buttons are greyed and disabled instead.
        if (buttonstate == -1) {
            if (buttonView == shareWxButton || buttonView == shareCircleButton) {
                buttontext = "去分享";
            } else if (buttonView == hasChildButton) {
                buttontext = "去收徒";
            } else if (buttonView == playGameButton) {
                buttontext = "做任务";
            } else {
                // 其它未达成的任务不可点击
                buttontext = "去领取";
                buttonView.setText(buttontext);
                buttonView.setBackground(getResources().getDrawable(R.drawable.shape_corner_gray));
                buttonView.setTextColor(Color.WHITE);
                buttonView.setEnabled(false);
                return;
            }
            buttonView.setText(buttontext);
            buttonView.setBackground(getResources().getDrawable(R.drawable.shape_corner_yellow));
            buttonView.setTextColor(Color.BLACK);
            buttonView.setEnabled(true);
        } else if (buttonstate == 0) {
            buttontext = "去领取";
            buttonView.setText(buttontext);
            buttonView.setBackground(getResources().getDrawable(R.drawable.shape_corner_yellow));
            buttonView.setTextColor(Color.BLACK);
            buttonView.setEnabled(true);
        } else {
            buttontext = "已领取";
            buttonView.setText(buttontext);
            buttonView.setBackground(getResources().getDrawable(R.drawable.shape_corner_gray));
            buttonView.setTextColor(Color.WHITE);
            buttonView.setEnabled(false);
        }
    }


    /**
     * A button in state 0 parses its amount and opens the reward dialog, and a button in state -1
     * navigates. A button in state 1 does nothing here, since updateButtonState has also disabled
     * it.
     */
    @Override
    public void onClick(View v) {
        Intent checkintent = null;
        String configkey = "";
        String addreason = "";
        String cashreason = "";
        float addpoint = 0;
        switch (v.getId()) {
            case R.id.tv_getrewards_sharewx:
                if (wxShareState == 0) {
                    final String cashstr = shareWxValue.getText().toString();
                    // The Value text must begin with a decimal number before "元": "0.5元" splits to
                    // "0.5" and parses to 0.5f. Text without such a number makes parseFloat throw
                    // NumberFormatException, which nothing here catches.
                    addpoint = Float.parseFloat(cashstr.split("元")[0]);
                    addreason = "新手任务之第一次分享微信好友奖励：" + cashstr;
                    configkey = "firstwxshare";
                    cashreason = " 第一次分享微信好友奖励 ";

                    showRewardDialog(addpoint, cashreason, addreason, configkey);
                } else if (wxShareState == -1) {
                    //分享好友
                    if (AppConfig.shareUrl != null && !AppConfig.shareUrl.equals("")) {
                        // A non-empty AppConfig.shareUrl opens the share panel directly; otherwise
                        // MidInviteAty is opened instead.
                        shareInvite();
                    } else {
                        checkintent = new Intent();
                        checkintent.setClassName(getPackageName(), MidInviteAty.class.getName());
                        startActivity(checkintent);
                    }
                }
                break;
            case R.id.tv_getrewards_sharecircle:
                if (circleShareState == 0) {
                    final String cashstr = shareCircleValue.getText().toString();
                    addpoint = Float.parseFloat(cashstr.split("元")[0]);
                    addreason = "新手任务之第一次分享朋友圈奖励：" + cashstr;
                    configkey = "firstcircleshare";
                    cashreason = " 第一次分享朋友圈奖励 ";
                    showRewardDialog(addpoint, cashreason, addreason, configkey);
                } else if (circleShareState == -1) {
                    if (AppConfig.shareUrl != null && !AppConfig.shareUrl.equals("")) {
                        shareInvite();
                    } else {
                        checkintent = new Intent();
                        checkintent.setClassName(getPackageName(), MidInviteAty.class.getName());
                        startActivity(checkintent);
                    }
                }
                break;
            case R.id.tv_getrewards_haschild:
                if (hasChildState == 0) {
                    final String cashstr = hasChildValue.getText().toString();
                    addpoint = Float.parseFloat(cashstr.split("元")[0]);
                    addreason = "新手任务之第一次收徒奖励：" + cashstr;
                    configkey = "firsthaschild";
                    cashreason = " 第一次收徒奖励 ";
                    showRewardDialog(addpoint, cashreason, addreason, configkey);
                } else if (hasChildState == -1) {
                    //分享好友
                    if (AppConfig.shareUrl != null && !AppConfig.shareUrl.equals("")) {
                        shareInvite();
                    } else {
                        checkintent = new Intent();
                        checkintent.setClassName(getPackageName(), MidInviteAty.class.getName());
                        startActivity(checkintent);
                    }
                }
                break;
            case R.id.tv_getrewards_playgame:
                if (playGameState == 0) {
                    final String cashstr = playGameValue.getText().toString();
                    addpoint = Float.parseFloat(cashstr.split("元")[0]);
                    addreason = "新手任务之第一次玩游戏奖励：" + cashstr;
                    configkey = "firstplaygame";
                    cashreason = " 第一次玩游戏奖励 ";
                    showRewardDialog(addpoint, cashreason, addreason, configkey);
                } else if (playGameState == -1) {
                    // 先做任务再点
                    checkintent = new Intent();
                    checkintent.setClassName(getPackageName(), MidFollowAty.class.getName());
                    startActivity(checkintent);
                }
                break;
            // The child-task case has no -1 branch, since that button is disabled in state -1.
            case R.id.tv_getrewards_childtask:
                if (childTaskState == 0) {
                    final String cashstr = childTaskValue.getText().toString();
                    addpoint = Float.parseFloat(cashstr.split("元")[0]);
                    addreason = "新手任务之徒弟第一次做任务奖励：" + cashstr;
                    configkey = "firstchildtask";
                    cashreason = "徒弟第一次做任务奖励";
                    showRewardDialog(addpoint, cashreason, addreason, configkey);
                }
                break;
            case R.id.tv_getrewards_dailytask:
                // The daily-task button opens MidDailyShareAty whatever dailyTaskState holds,
                // because no state check is made here.
                checkintent = new Intent(MidNewUserAty.this, MidDailyShareAty.class);
                startActivity(checkintent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a link card from AppConfig.shareUrl and opens the Umeng share panel, limited to
     * SHARE_MEDIA.WEIXIN and WEIXIN_CIRCLE. Only onResult passes the chosen channel to
     * ShareRewardUtils.shareAndReward; refreshTaskStates later reads per-channel counts from
     * ShareRewardUtils.getShareCount.
     */
    private void shareInvite() {
        UMImage thumb = new UMImage(this, R.drawable.ic_launcher);
        UMWeb web = new UMWeb(AppConfig.shareUrl);
        web.setTitle("我有好多朋友都在这里赚钱邀请你一起来！首次进入送2元！");
        web.setThumb(thumb);
        web.setDescription("邀请好友得大礼包！");

        new ShareAction(MidNewUserAty.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .withText("hello")
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(MidNewUserAty.this, "分享成功了", Toast.LENGTH_LONG).show();

                        ShareRewardUtils.shareAndReward(MidNewUserAty.this, share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(MidNewUserAty.this, "分享失败了", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(MidNewUserAty.this, "分享取消了", Toast.LENGTH_LONG).show();
                    }
                }).open();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume refreshes the buttons after returning from the share panel,
        // MidInviteAty, MidFollowAty or MidDailyShareAty.
        refreshTaskStates();
    }

    /**
     * Order matters: stored states are painted first, then the share states are checked against
     * local counts, and last the three server checks are sent, each repainting its own button when
     * it answers. Claimed tasks (1) are never checked again.
     */
    private void refreshTaskStates() {
        Map<String, String> taskstateinfo = fetchTaskStatusMap();
        if (null != taskstateinfo) {
            // When the map is non-null it normally holds all six keys; the containsKey defaults
            // cover a partial map left by a JSONException. A null map keeps the current field
            // values.
            wxShareState = Integer.parseInt(taskstateinfo.containsKey("firstwxshare") ? taskstateinfo.get("firstwxshare") : "-1");
            circleShareState = Integer.parseInt(taskstateinfo.containsKey("firstcircleshare") ? taskstateinfo.get("firstcircleshare") : "-1");
            hasChildState = Integer.parseInt(taskstateinfo.containsKey("firsthaschild") ? taskstateinfo.get("firsthaschild") : "-1");
            playGameState = Integer.parseInt(taskstateinfo.containsKey("firstplaygame") ? taskstateinfo.get("firstplaygame") : "-1");
            childTaskState = Integer.parseInt(taskstateinfo.containsKey("firstchildtask") ? taskstateinfo.get("firstchildtask") : "-1");
            dailyTaskState = Integer.parseInt(taskstateinfo.containsKey("dailytask") ? taskstateinfo.get("dailytask") : "-1");
        }

        // Painting before any check shows the saved states at once, before slower checks can
        // change them.
        updateButtonState(shareWxButton, wxShareState);
        updateButtonState(shareCircleButton, circleShareState);
        updateButtonState(hasChildButton, hasChildState);
        updateButtonState(playGameButton, playGameState);
        updateButtonState(childTaskButton, childTaskState);
        updateButtonState(dailyTaskButton, dailyTaskState);

        // 校验用户状态值
        // 判断分享微信是否达成
        if (wxShareState != 1) {
            int sharewxcount = ShareRewardUtils.getShareCount(this, ShareRewardUtils.ShareChannel.WX_FRIEND);
            if (sharewxcount > 0) {
                if (wxShareState == -1) {
                    wxShareState = 0;
                    TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstwxshare", "0");
                }
            } else {
                if (wxShareState == 0) {
                    wxShareState = -1;
                }
                TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstwxshare", "-1");
            }
            updateButtonState(shareWxButton, wxShareState);
        }

        if (circleShareState != 1) {
            // 判断分享朋友圈是否达成
            int sharecirclecount = ShareRewardUtils.getShareCount(this, ShareRewardUtils.ShareChannel.WX_CIRCLE);
            if (sharecirclecount > 0) {
                if (circleShareState == -1) {
                    circleShareState = 0;
                    TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstcircleshare", "0");
                }
            } else {
                if (circleShareState == 0) {
                    circleShareState = -1;
                }
                TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstcircleshare", "-1");
            }
            updateButtonState(shareCircleButton, circleShareState);
        }

        // These requests run in parallel and may answer in any order, since each writes only its
        // own state field and button.
        if (playGameState != 1) {
            requestPlayGameState();
        }

        if (hasChildState != 1) {
            // 任务未收到徒弟,检验是否已完成并请求接口
            requestHasChild();
        }

        if (childTaskState != 1) {
            // 请求接口检验徒弟是否已做过任务
            requestChildTaskState();
        }
    }

    /**
     * Builds the task-name-to-state map. If the stored summary has rewardsState "1", all five
     * first-time tasks are 1; if not, the saved per-task entries are used and missing tasks are
     * filled with "-1". "dailytask" is always added from the daily reward state.
     */
    private Map<String, String> fetchTaskStatusMap() {
        Map<String, String> singleMap = null;

        try {

            // 全部已完成新手任务状态
            JSONObject statusobj = TaskStateStore.getNewbieTaskStateObject(this);
            String dailytaskrewardstate = TaskStateStore.getDailyTaskRewardsState(this);
            // A missing or empty daily reward state is treated as "0", which paints the daily
            // button as a claim button.
            if (StringUtils.isNullOrEmpty(dailytaskrewardstate)) {
                dailytaskrewardstate = "0";
            }

            if (null != statusobj) {
                String rewardsState = statusobj.optString("rewardsState");
                // A summary of "1" wins over any per-task entries, which are then not read.
                if (!StringUtils.isNullOrEmpty(rewardsState) && rewardsState.equals("1")) {
                    singleMap = new HashMap<String, String>();
                    singleMap.put("firstwxshare", "1");
                    singleMap.put("firstcircleshare", "1");
                    singleMap.put("firsthaschild", "1");
                    singleMap.put("firstplaygame", "1");
                    singleMap.put("firstchildtask", "1");
                }
            }

            // 单个新手任务状态
            if (null == singleMap) {
                JSONObject statusdetailobj = TaskStateStore.getNewbieTaskDetailsStateObject(this);
                if (null != statusdetailobj) {
                    JSONArray statuslog = statusdetailobj.optJSONArray("newbieTaskDetailStateInfo");
                    if (null != statuslog) {
                        JSONObject dataitem;
                        String name, state;
                        for (int i = 0; i < statuslog.length(); i++) {
                            dataitem = statuslog.getJSONObject(i);
                            name = dataitem.optString("name");
                            state = dataitem.optString("state");
                            // Entries with an empty name or state are skipped; a repeated name
                            // keeps the last entry's state, since HashMap.put replaces it.
                            if (!StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(state)) {
                                if (null == singleMap) {
                                    singleMap = new HashMap<String, String>();
                                }
                                singleMap.put(name, state);
                            }
                        }

                    }
                }

                if (null == singleMap) {
                    singleMap = new HashMap<String, String>();
                    singleMap.put("firstwxshare", "-1");
                    singleMap.put("firstcircleshare", "-1");
                    singleMap.put("firsthaschild", "-1");
                    singleMap.put("firstplaygame", "-1");
                    singleMap.put("firstchildtask", "-1");
                } else {
                    // Per-task entries can cover only some tasks, so each absent key is filled
                    // with "-1" to keep all five present.
                    if (!singleMap.containsKey("firstwxshare")) {
                        singleMap.put("firstwxshare", "-1");
                    }
                    if (!singleMap.containsKey("firstcircleshare")) {
                        singleMap.put("firstcircleshare", "-1");
                    }
                    if (!singleMap.containsKey("firsthaschild")) {
                        singleMap.put("firsthaschild", "-1");
                    }
                    if (!singleMap.containsKey("firstplaygame")) {
                        singleMap.put("firstplaygame", "-1");
                    }
                    if (!singleMap.containsKey("firstchildtask")) {
                        singleMap.put("firstchildtask", "-1");
                    }
                }
            }

            if (null == singleMap) {
                singleMap = new HashMap<String, String>();
            }

            singleMap.put("dailytask", dailytaskrewardstate);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleMap;
    }


    /**
     * A non-empty friends list from getFriends counts as having a first recruit and moves -1 to 0;
     * an empty list moves 0 back to -1 and saves "-1".
     */
    private void requestHasChild() {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getFriends").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String flag = response.getString("flag");
                    if (flag.equals("success")) {
                        JSONArray members = response.getJSONArray("data");
                        // For example, "data" with two members moves a -1 state to 0, while an
                        // already 0 state is only repainted.
                        if (members != null && members.length() > 0) {
                            if (hasChildState == -1) {
                                hasChildState = 0;
                                TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firsthaschild", "0");
                            }
                            updateButtonState(hasChildButton, hasChildState);
                        } else {
                            if (hasChildState == 0) {
                                hasChildState = -1;
                            }
                            TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firsthaschild", "-1");
                            updateButtonState(hasChildButton, hasChildState);
                        }

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(MidNewUserAty.this, "获取好友信息失败!");
            }
        });
        // Timeout 5000 ms with one retry: this read-only check may be sent twice before the error
        // toast.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        App.getInstance().addRequest(request);
    }

    /**
     * Asks GetTaskFinalAllCount for this user's finished count with tasktype "0"; a count above 0
     * lets the play-game task move to 0.
     */
    private void requestPlayGameState() {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/GetTaskFinalAllCount").buildUpon();
        String imei = DeviceIdUtil.getDeviceId(this);
        builder.appendQueryParameter("channel", AppConfig.channelId);
        builder.appendQueryParameter("parent", AppConfig.parentId);
        builder.appendQueryParameter("imei", imei);
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("tasktype", "0");
        builder.appendQueryParameter("advid", "");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("test", "GetTaskFinalAllCount ---- response: " + response);
                    String flag = response.getString("flag");
                    if (flag.equals("success")) {
                        String taskCount = response.optString("count");
                        // An empty count changes neither the state nor the button; a count that is
                        // not a number makes parseInt throw, and the catch below only logs it.
                        if (!StringUtils.isNullOrEmpty(taskCount)) {
                            if (Integer.parseInt(taskCount) > 0) {
                                if (playGameState == -1) {
                                    playGameState = 0;
                                    TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstplaygame", "0");
                                }
                            } else {
                                if (playGameState == 0) {
                                    playGameState = -1;
                                }
                                TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstplaygame", "-1");
                            }
                            updateButtonState(playGameButton, playGameState);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(MidNewUserAty.this, "获取用户任务数失败失败!");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        App.getInstance().addRequest(request);
    }

    /**
     * Same promote and demote flow for the child task, using GetTaskChildFinalAllCount with sonid
     * "0"; a count above 0 moves -1 to 0.
     */
    private void requestChildTaskState() {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/GetTaskChildFinalAllCount").buildUpon();
        String imei = DeviceIdUtil.getDeviceId(this);
        builder.appendQueryParameter("channel", AppConfig.channelId);
        builder.appendQueryParameter("parent", AppConfig.parentId);
        builder.appendQueryParameter("imei", imei);
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("sonid", "0");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("test", "GetTaskChildFinalAllCount ---- response: " + response);
                    String flag = response.getString("flag");
                    if (flag.equals("success")) {
                        String taskCount = response.optString("count");
                        if (!StringUtils.isNullOrEmpty(taskCount)) {
                            if (Integer.parseInt(taskCount) > 0) {
                                if (childTaskState == -1) {
                                    childTaskState = 0;
                                    TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstchildtask", "0");
                                }
                            } else {
                                if (childTaskState == 0) {
                                    childTaskState = -1;
                                }
                                TaskStateStore.saveNewbieTaskDetailState(MidNewUserAty.this, "firstchildtask", "-1");
                            }
                            updateButtonState(childTaskButton, childTaskState);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(MidNewUserAty.this, "获取用户任务数失败失败!");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        App.getInstance().addRequest(request);
    }
}
