/*
 * Drives the detail screen of one daily share task through its steps. A Volley POST fetches the
 * task's follow record. loadDetail fills the labels, the WebView and the int field status, and
 * showStep then shows one of the five step layouts rs1 to rs5 and moves the MutiProgress node.
 * status is the state all handlers share: -1 waits for a claim, a tap on rs1 sets 0, a successful
 * Umeng share sets 1, and an OK result from UploadImageAty sets 2, while 3 and 4 can only come
 * from the server's fstatus. onCreate must inflate the layout before initViews and requestDetail,
 * because both look views up.
 */
package com.xy.profit.allian.ui.kits;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.umeng.socialize.utils.SocializeUtils;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.MutiProgress;
import com.xy.profit.allian.ui.kits.follow.UploadImageAty;
import com.xy.profit.allian.ui.webkit.ImageWebViewClient;
import com.xy.profit.allian.ui.webkit.JsImageListener;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.TaskStateStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MidDailyShareAty extends BaseActivity {
    //获取布局文件里各组件的引用
    private WebView detailWebView;

    private MutiProgress stepProgress;
    /**
     * Filled from "fid" in loadDetail and passed to UploadImageAty as "followlogid". It is null
     * until a successful detail response arrives.
     */
    private String followLogId;
    private Button cancelButton;
    private Button uploadButton;

    /**
     * Created in onCreate before any share can start, so the share callbacks always have a dialog
     * to show or close.
     */
    private ProgressDialog progressDialog;

    /**
     * Fixed task id, sent both as the "appad_id" query parameter and as the "taskid" extra for the
     * upload screen.
     */
    private String taskId = "1";
    private TextView shareRulesText = null;
    private int status = -1;//当前任务步骤，决定显示哪个状态布局

    /**
     * Only onResult advances status. Cancel and error just close the dialog and leave status at 0,
     * so the share layout stays visible and can be tapped again.
     */
    private UMShareListener shareListener  = new UMShareListener() {
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(MidDailyShareAty.this, "取消了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(MidDailyShareAty.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MidDailyShareAty.this, "成功了", Toast.LENGTH_LONG).show();

            status = 1;
            showStep(status);
            SocializeUtils.safeCloseDialog(progressDialog);
        }
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressDialog);
        }
    };

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout. The lint
     * suppression covers the JavaScript interface added in setupWebView.
     */
    @SuppressLint("JavascriptInterface")
    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        uploadButton = (Button) findViewById(R.id.uploadimgBtn);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        stepProgress = (MutiProgress) findViewById(R.id.mp_1);

        shareRulesText = (TextView) findViewById(R.id.tv_share_task_rules);
        shareRulesText.setText(Html.fromHtml(getString(R.string.share_task_rules_html)));

        detailWebView = (WebView) findViewById(R.id.webview);
        setupWebView(detailWebView);

        // Uses the same view as uploadButton. The click is routed by status, so the button can
        // stay enabled while the task is in any state.
        findViewById(R.id.uploadimgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With status -1 the user is told to claim first, and with 0 to share first.
                // Values 1 to 4 open the upload screen, whose answer comes back to
                // onActivityResult under request code 10001.
                if (status < 0) {
                    Toast.makeText(getApplicationContext(), "请先签到之后，再上传", Toast.LENGTH_SHORT).show();
                } else if (status >= 1){
                    Intent uploadIntent = new Intent(MidDailyShareAty.this, UploadImageAty.class);
                    uploadIntent.putExtra("taskid", MidDailyShareAty.this.taskId);//要上传的任务id
                    uploadIntent.putExtra("followlogid", MidDailyShareAty.this.followLogId);//跟随日志id
                    startActivityForResult(uploadIntent, 10001);
                } else {
                    Toast.makeText(getApplicationContext(), "请先分享之后，再上传", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Attaches the click handlers for the claim and share step layouts.
        bindStepClicks();
    }
    /**
     * Each case shows exactly one layout and hides the other four. rs3 serves both step 1 and step
     * 2, with only its text changed. A value outside -1 to 4 changes no layout but is still passed
     * to the progress bar.
     */
    private void showStep(int step) {
        switch (step) {
            case -1://等待领取
                ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs5)).setVisibility(View.GONE);
                break;
            case 0:
                ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs5)).setVisibility(View.GONE);
                break;
            case 1://已分享
                ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_rs3)).setText("等待上传图片");
                ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs5)).setVisibility(View.GONE);
                break;
            case 2://已上传截图
                ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_rs3)).setText("等待审核");
                ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs5)).setVisibility(View.GONE);
                break;
            case 3:
                ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs5)).setVisibility(View.GONE);

                break;
            case 4:
                ((RelativeLayout) findViewById(R.id.rs5)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);

                break;
        }

        // Only step 4 gets here. It marks the progress as cancelled and disables both buttons, and
        // nothing in this class enables them again.
        if (step > 3) {
            stepProgress.setIscancel(true);
            uploadButton.setEnabled(false);
            cancelButton.setEnabled(false);
        }

        // Moves the progress bar's current node to this step. invalidate forces a redraw so the
        // new node shows at once.
        stepProgress.setCurrNodeNO(step);
        stepProgress.invalidate();
    }

    /**
     * The transparent background lets the layout behind the page show through. JavaScript is
     * enabled so page scripts can call JsImageListener under the name "imagelistner", which must
     * match exactly.
     */
    private void setupWebView(WebView webView) {
        /**
         * 给控件设置颜色透明度
         */
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings seting = webView.getSettings();
        seting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsImageListener(this), "imagelistner");
        webView.setWebViewClient(new ImageWebViewClient(webView, this));
    }

    /**
     * Reads feed.data. getString throws if fid, name, cpa_price, image1, image2 or detail_des is
     * missing, and the catch then skips every later step. For example, with no "image2" key,
     * status, the page and the step layout all stay as they were.
     */
    private void loadDetail(JSONObject feed) {
        try {
            JSONObject taskObj = feed.getJSONObject("data");
            followLogId = taskObj.getString("fid");
            ((TextView) (findViewById(R.id.tvName))).setText(taskObj.getString("name"));
            ((TextView) (findViewById(R.id.tvPrice))).setText("￥ "+taskObj.getString("cpa_price"));
            ((TextView) (findViewById(R.id.tvGetPrice))).setText("恭喜您获得  "+taskObj.getString("cpa_price")+" 收益");

            String img1 = taskObj.getString("image1");
            String img2 = taskObj.getString("image2");
            // If either screenshot field is non-empty, the button is relabelled with the grey
            // background but left enabled.
            if (!StringUtils.isEmpty(img1) || !StringUtils.isEmpty(img2)) {
                uploadButton.setText("  截图已提交  ");
                uploadButton.setBackground(getDrawable(R.drawable.bg_button_corners_grey));
                uploadButton.setEnabled(true);
            }
            // optInt falls back to -1 when fstatus is absent, which puts the screen back in the
            // waiting-to-claim state.
            status = taskObj.optInt("fstatus", -1);

            String html = taskObj.getString("detail_des");
            // Loads the server's HTML fragment directly, with no base URL, so relative links in it
            // have nothing to resolve against.
            detailWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            showStep(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All parameters go in the query string and the POST body is null. A response whose flag is
     * not "success" is ignored without any message, and only a network failure shows a toast.
     */
    private void requestDetail() {
        Uri.Builder uriBuilder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getFollowDetail").buildUpon();
        uriBuilder.appendQueryParameter("format", "json").appendQueryParameter("nojsoncallback", "1");
        uriBuilder.appendQueryParameter("member_id", AppConfig.userId);
        uriBuilder.appendQueryParameter("appad_id", taskId);//任务id

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, uriBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("flag").equals("success")) {
                        loadDetail(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(MidDailyShareAty.this, "请求失败!");
            }
        });

        // Allows a 5000 ms first attempt and one retry. Because Volley adds timeout times
        // multiplier, the retry's timeout grows to 10000 ms, so the worst case is about 15 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Queued on the app-wide request queue. The response listener runs later on the main
        // thread and then touches the views.
        App.getInstance().addRequest(jsonObjReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request 10001 is handled. A result that is not OK, a null intent, or a "result"
        // extra other than "success" leaves status unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                if ( resultCode != RESULT_OK) {
                    break;
                }
                if (data!=null) {
                    String result = data.getStringExtra("result");
                    if (result!=null && result.equals("success")) {
                        // Moves to step 2 and saves "1" through TaskStateStore, so daily-reward
                        // state outside this screen records the upload.
                        status = 2;
                        showStep(status);//上传截图成功后显示已上传截图
                        TaskStateStore.saveDailyTaskRewardsState(this, "1");
                    }
                }
                break;
        }
    }

    /**
     * Only rs1 and rs2 react to taps. Claiming is local only, with no request shown, and later
     * steps are reached through the share callback and the upload result.
     */
    private void bindStepClicks()
    {
        ((RelativeLayout) findViewById(R.id.rs1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = 0;
                showStep(status);//点击领取任务后显示已领取
            }
        });
        ((RelativeLayout) findViewById(R.id.rs2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat();
            }
        });
    }

    /**
     * Builds a link card with the launcher icon as its thumbnail, a title and a description, then
     * opens the share panel limited to WEIXIN and WEIXIN_CIRCLE. The outcome is reported to
     * shareListener.
     */
    private void shareToWeChat() {
        UMImage image = new UMImage(this, R.drawable.ic_launcher);
        UMWeb web = new UMWeb("http://www.baidu.com/");

        web.setTitle("动动手指赚钱花，开通礼包实惠购物。要玩就来巫婆钱包！");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("邀请好友得大礼包！");//描述
        new ShareAction(MidDailyShareAty.this).setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .withText("hello")
                .setCallback(shareListener)
                .open();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because the share callbacks wired there use the dialog.
        progressDialog = new ProgressDialog(this);

        // Inflates the layout that initViews and showStep look up.
        setContentView(R.layout.ui_daily_share_detail);
        initViews();
        // Runs last so that loadDetail's view lookups and showStep find every view already
        // initialised.
        requestDetail();
    }

    @Override
    protected void onResume() {
        // Only the default resume runs. The task detail is not fetched again when the user returns
        // to this screen.
        super.onResume();
    }
}
