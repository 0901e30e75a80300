/*
 * Shows one follow task fetched from getFollowDetail and lets the member apply, cancel, upload a
 * screenshot and download the task's app. onResume calls loadDetail, and its success reply goes to
 * bindDetail, which fills the labels and web content, turns the server's fstatus into taskStatus,
 * shows one of four step panels, sets the progress node and rebinds the click listeners. applyTask
 * and cancelTask post to the server and then reload or close the screen. A download started from
 * the continue button is picked up one second later by message 100 on handler, which reads a
 * stored id and polls DownloadManager on a Timer, with downloadState and downloadId recording how
 * far it has got.
 */
package com.xy.profit.allian.ui.kits.follow;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.MutiProgress;
import com.xy.profit.allian.ui.kits.WebDataLoaderAty;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.ui.webkit.MidDownLoadService;
import com.xy.profit.allian.ui.webkit.JsImageListener;
import com.xy.profit.allian.ui.webkit.ImageWebViewClient;
import com.xy.profit.allian.utils.downloadapk.DownloadService.DownloadBinder;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.TaskStateStore;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FollowDetailAty extends BaseActivity {

	public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
			
	
	/**
	 * appadId comes from the launching intent's "id" extra and is sent with the detail and apply
	 * requests. followId stays null until bindDetail reads fid, and cancelTask and openUpload send
	 * it.
	 */
	private String appadId;
	private String followId;
	private WebView webView;
        private MutiProgress progressView;
        private Button uploadButton;
        private Button cancelButton;
        private TextView verifyText;
        private ProgressDialog progressDialog;
       
        private TextView reuploadText =null;
        private TextView restartText =null;
        
        
	private DownloadBinder downloadBinder;
	/**
	 * Sets downloadBinder while the service is connected and clears it to null after a disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			downloadBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			downloadBinder = (DownloadBinder) service;
		}
	};
	
	/**
	 * 0 means no tracked download. A positive value is a DownloadManager id copied from
	 * preferences by handler. -1 is set after completion, so onDestroy no longer removes that
	 * finished download.
	 */
	private long downloadId = 0;
	private Button continueButton;
        
        private Timer progressTimer  =null ;
        
        /**
         * -1 means nothing applied or an unreadable status. 0 to 4 come from the server's fstatus,
         * and bindDetail folds 3 and 4 down to 3 after it has chosen the panels.
         */
        private int taskStatus = -1 ;
        
	/**
	 * Wires only the controls that need no server data, and must run after setContentView. The
	 * default state is waiting text hidden and cancel visible. Listeners that read the detail JSON
	 * are set later in bindDetail.
	 */
	@SuppressLint("JavascriptInterface")
	private void initViews() {

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						FollowDetailAty.this.finish();
					}
                });

		uploadButton = (Button)findViewById(R.id.uploadimgBtn);
                cancelButton = (Button)findViewById(R.id.btnCancel);
                verifyText = (TextView)findViewById(R.id.tvWaitVerify);
                progressView =  (MutiProgress) findViewById(R.id.mp_1);
                
                verifyText.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                
		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsImageListener(this), "imagelistner");
		webView.setWebViewClient(new ImageWebViewClient(webView, this));
                        
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    
			@Override
			public void onClick(View v) {
                            
                             // With -1 it toasts that the task must be applied for first. With 0
                             // or 1 it opens the upload screen. With 2, or the folded 3, it toasts
                             // that the screenshot was already submitted.
                             if(taskStatus<0){
                                 
                                Toast.makeText(getApplicationContext(), "请先申请任务", Toast.LENGTH_SHORT).show();
                             }
                             else if(taskStatus<=1){
                                 
                                 	openUpload();
                                 
                             }
                             else
                                Toast.makeText(getApplicationContext(), "截图已经提交，请等待审核", Toast.LENGTH_SHORT).show();

			}
		});
                
                
                reuploadText = (TextView) findViewById(R.id.tvTaskReupload);
                reuploadText.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        openUpload();
                    }
                });
                
                restartText = (TextView) findViewById(R.id.tvTaskRestart);
                restartText.setOnClickListener(new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                        
                        // Re-applies with mustclose true, so a successful apply reloads the detail
                        // and then finishes this screen.
                        applyTask(true);
                    }
                });
                
            
                
                
	}

	/**
	 * Request code 1000 links this launch to onActivityResult. taskid carries appadId, followlogid
	 * carries followId, and one image is requested.
	 */
	private void openUpload() {
		Intent intent = new Intent(FollowDetailAty.this, UploadImageAty.class);
		intent.putExtra("taskid", appadId);
		intent.putExtra("followlogid", followId);
		intent.putExtra("imagecount", 1);
		startActivityForResult(intent, 1000);
	}

        /**
         * 1 while a download is being tracked, which blocks the continue button from starting
         * another. It is 0 when idle and again after a failure or a completion.
         */
        private int downloadState = 0 ;
       
        /**
         * A non-positive id means no stored id is available yet. The method then re-posts message
         * 100 after 1000 ms so handler reads the preferences again, and this repeats until a
         * positive id appears. A positive id starts a Timer that queries DownloadManager for that
         * single download.
         */
        private void checkDownloadProgress(final long id){
		
                if(id<=0){

                    continueButton.setText("下载中...");
                    
                    handler.sendEmptyMessageDelayed(100, 1000);
                    return;
                  
                }
                
		// The field lets onDestroy cancel the timer. The task cancels the local copy, so it stops
		// its own timer even if progressTimer is replaced later.
		final Timer timer = progressTimer = new Timer();
               
		progressTimer.schedule(new TimerTask() {
			
			@Override
			@SuppressLint("NewApi")
			public void run() {
				
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(id);
                            final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                            Cursor cur = downloadManager.query(query);

                            if (cur != null && cur.moveToFirst()) {

                                long totalBytes = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                long bytesSoFar = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                // Worked example: 512 of 2048 bytes gives 0.25 × 100 = 25, so the
                                // download still counts as running. Progress reaching 100 or the
                                // status reaching STATUS_SUCCESSFUL ends the polling as complete.
                                int progress = Math.round(((float)bytesSoFar / totalBytes) * 100);
                                int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                
                                // A failure stops polling and resets downloadState, so the
                                // continue button can start the download again.
                                if(status==DownloadManager.STATUS_FAILED)
                                {
                                    timer.cancel();
                                    downloadState = 0 ;
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            continueButton.setText("下载失败，请重试");
                                        }
                                    });
                                }
                                else if(progress!=100&&status!=DownloadManager.STATUS_SUCCESSFUL)
                                {
                                    
                                     downloadState = 1 ;
                                    runOnUiThread(new Runnable(){
                                            
                                        @Override
                                        public void run() {
                                            
                                              Log.d("ZQQ", "FollowDetailAty ----downlaod progress:"+progress);

                                             continueButton.setText("请稍等下载中...");
                                        }
                                    });
                                }
                                else
                                {
                                    
                                    // On completion, polling stops, downloadId becomes -1 and
                                    // TaskStateStore records the first-download flag as 1.
                                    timer.cancel();
                                    downloadId = -1 ;
                                    
                                    runOnUiThread(new Runnable(){
                                            
                                        @Override
                                        public void run() {
                                           continueButton.setText("下载已完成");
                                        }
                                    });
                                    
                                   downloadState = 0 ;
                                   TaskStateStore.saveFirstDownloadStatus(FollowDetailAty.this,1);
                                    
                                }

                            }
                            // The cursor is closed on every tick. When the query finds no row, no
                            // branch runs and the timer keeps polling.
                            if(cur!=null)
                                cur.close();

                        }
		}, 0, 2);

	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
        appadId = getIntent().getStringExtra("id");
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.ui_follow_detail);
         
        // Looks views up, so it must come after setContentView. Server data arrives later, through
        // onResume and loadDetail.
        initViews();
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Stops the poll timer and any pending message 100 so neither touches views after
        // destruction. It then removes from DownloadManager any download whose id is still
        // positive, meaning one not yet seen as complete.
        if(progressTimer!=null)
            progressTimer.cancel();
        handler.removeMessages(100);
        if(downloadId>0){            
            DownloadManager dm = (DownloadManager) FollowDetailAty.this.getSystemService(FollowDetailAty.this.DOWNLOAD_SERVICE);
            dm.remove(downloadId);
            downloadId =0 ;
        }
        progressTimer = null ;
    }
    
    /**
     * Any field missing from data throws a JSONException up to loadDetail's catch, which only logs
     * it. Views already set before the throw keep their new values.
     */
    private void bindDetail(org.json.JSONObject jobj) throws JSONException{
    	org.json.JSONObject data = jobj.getJSONObject("data");
        
	followId = data.getString("fid");
        
	((TextView) findViewById(R.id.tvName)).setText(data.getString("name"));
        ((TextView) findViewById(R.id.tvPrice)).setText("￥ "+data.getString("cpa_price"));
	
	((TextView) findViewById(R.id.tvEndTime)).setText("结束： "+data.getString("end_time"));
	((TextView) findViewById(R.id.tvReviewTime)).setText("审核： "+data.getString("audit_time")+"天");
        
        ((TextView) findViewById(R.id.tvLevel)).setText("难度： "+data.getString("diff_level"));
	((TextView) findViewById(R.id.tvNowCount)).setText("余量： "+data.getString("now_count"));
        
        ((TextView) findViewById(R.id.tvGetPrice)).setText("恭喜您获得  "+data.getString("cpa_price")+" 收益");
	
        
        
        
        String image1 = data.getString("image1");
        String image2 = data.getString("image2");
        
        // If image1 or image2 is non-empty, a screenshot counts as submitted. Upload is then
        // disabled, cancel is hidden and the waiting text is shown. With both empty, nothing here
        // changes.
        if(StringUtils.isEmpty(image1)&&StringUtils.isEmpty(image2)){
        
        }
         else{
             uploadButton.setText("截图已经提交");
             uploadButton.setEnabled(false);
             cancelButton.setVisibility(View.GONE);
             verifyText.setVisibility(View.VISIBLE);
        }
        
        
               
        
        
        
        try {
        
           // A missing field, a JSON null (getString returns the text "null"), or text that is not
           // a number all give -1, the not-applied state.
           String fstatus = data.getString("fstatus");
           
           if(fstatus==null||fstatus.equals("null")){
               
                taskStatus = -1;
           }
           else{
               taskStatus = Integer.parseInt(data.getString("fstatus"));
           }
           
        }                  
         catch (Exception e) {
            e.printStackTrace();
            taskStatus = -1;
        }
        
        ((LinearLayout ) findViewById(R.id.gonglueLayout)).setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                
               // guide_des is read from data at click time. If that read fails, the error is only
               // logged and WebDataLoaderAty still opens, without an _html extra.
               Intent intent = new Intent(FollowDetailAty.this, WebDataLoaderAty.class);
               intent.putExtra("_title", "任务攻略");
                    try {
                        intent.putExtra("_html", data.getString("guide_des"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
		startActivity(intent);
            }
        });
       
        
        
        String detailDes = data.getString("detail_des");  
        
        // Renders detail_des as HTML with no base URL. JavaScript and the imagelistner bridge were
        // enabled in initViews.
        webView.loadDataWithBaseURL(null, detailDes, "text/html", "UTF-8", null);
                
         //下载操作
        continueButton = (Button)findViewById(R.id.btnContinue);
        continueButton.setVisibility(View.VISIBLE);

        // The click is refused while downloadState is 1, and an empty wxurl shows a toast.
        // Otherwise the URL goes to MidDownLoadService and message 100 is posted one second later,
        // which is when tracking begins.
        continueButton.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
                        try {
                                
                                if(downloadState==1){                                    
                                    Toast.makeText(FollowDetailAty.this, "正在下载，请稍候再试", Toast.LENGTH_SHORT).show();
				    return;
                                }
                          
                                String downloadUrl = data.getString("wxurl");
				

                                Log.e("test","aaaabbbcccc download url is : "+downloadUrl) ;
				//判断url是否为空
				if(StringUtils.isNullOrEmpty(downloadUrl))
				{
					Toast.makeText(FollowDetailAty.this, "下载地址为空，请联系客服", Toast.LENGTH_SHORT).show();
					return;
				}
				
				MidDownLoadService.startDownload(FollowDetailAty.this, downloadUrl);
                               
                                handler.sendEmptyMessageDelayed(100, 1000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
			}
        });  
        
        cancelButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
                            cancelTask();
			}
		});
        // Highest node number passed to the progress view.
        int len = 3;
        
        // Exactly one of the panels rs1 to rs4 is shown. -1 shows rs1, 0 or 1 shows rs2, 2 shows
        // rs3, and 3 or 4 shows rs4. In rs4, 3 shows the reupload link and 4 shows the restart
        // link. Any other value leaves the panels unchanged.
        if(taskStatus ==-1){
            
           ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.VISIBLE);
           ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
        }
         else if(taskStatus==0||taskStatus==1){
             
           ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.VISIBLE);
           ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
        }
        else if(taskStatus==2){
                       
           ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.VISIBLE);
           ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.GONE);
        }
        
        else if(taskStatus==3){
            
           
           ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.VISIBLE);
           ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
           
           restartText.setVisibility(View.GONE);
           this.reuploadText.setVisibility(View.VISIBLE);
           
        }else if(taskStatus==4){
            
           
           ((RelativeLayout) findViewById(R.id.rs4)).setVisibility(View.VISIBLE);
           ((RelativeLayout) findViewById(R.id.rs1)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs2)).setVisibility(View.GONE);
           ((RelativeLayout) findViewById(R.id.rs3)).setVisibility(View.GONE);
           
           this.reuploadText.setVisibility(View.GONE);
           restartText.setVisibility(View.VISIBLE);
        }   
        
        // For 3 and 4 this marks the progress view, folds taskStatus to 3 and disables upload and
        // cancel. After that the upload button only shows the already-submitted toast.
        if(taskStatus>=3)
        {
                
        if(taskStatus ==3){
            progressView.setIsSuccess(false);
            progressView.setIscancel(false);
        }
        else{        
        progressView.setIscancel(true);
        }
        
        taskStatus = 3;
        
        uploadButton.setEnabled(false);
        cancelButton.setEnabled(false);
        cancelButton.setVisibility(View.VISIBLE);
        verifyText.setVisibility(View.GONE);
        
        }
        
        // Node example: -1 gives 0, 0 gives 1, 1 gives 2, 2 gives 3, and the folded 3 gives 4,
        // which is clamped to len, so 3.
        int cn = taskStatus+1;
        if(cn<len){
        }
        else{
            cn = len ;
        }
        progressView.setCurrNodeNO(cn );
        progressView.invalidate();     
        // rs1 gets its click listener only here, so tapping apply before the first detail reply
        // does nothing.
        bindApplyClick();
    }  
    
  /**
   * Posts appadId. On success it toasts, reloads the detail through loadDetail, and finishes when
   * mustclose is true. A non-success flag is silently ignored, and only a network error shows a
   * toast.
   */
  private void applyTask(boolean mustclose){
   	Uri.Builder b = Uri.parse("http://api.example/fishlock/index.php?r=webService/applyFollowTask").buildUpon();
		b.appendQueryParameter("format", "json");
		b.appendQueryParameter("nojsoncallback", "1");
		b.appendQueryParameter("member_id", AppConfig.userId);
		b.appendQueryParameter("appad_id", appadId);
	
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, b.toString(), null,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try{
						boolean success = response.getString("flag").equals("success");
                                                
						if(success){
							AppConfig.showActivityToast(FollowDetailAty.this, "申请成功");
							loadDetail();
                                                        if(mustclose){
                                                            finish();
                                                        }
						}else{
							}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppConfig.showActivityToast(FollowDetailAty.this, "任务申请失败!");
				}
			});
                
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
		App.getInstance()
				.addRequest(request);	
  }
  
  /**
   * Posts the followId taken from the last bindDetail. On success it toasts and closes the screen.
   * A non-success flag does nothing.
   */
  private void cancelTask(){
   	Uri.Builder b = Uri.parse("http://api.example/fishlock/index.php?r=webService/cancelFollowTask").buildUpon();
		b.appendQueryParameter("format", "json");
		b.appendQueryParameter("nojsoncallback", "1");
		b.appendQueryParameter("member_id", AppConfig.userId);
		b.appendQueryParameter("follow_id", followId);
	
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, b.toString(), null,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try{
						boolean success = response.getString("flag").equals("success");
						if(success){
							AppConfig.showActivityToast(FollowDetailAty.this, "任务已经取消");
                                                        
                                                        finish();
						}else{
							}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppConfig.showActivityToast(FollowDetailAty.this, "任务取消失败!");
				}
			});
                
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
		App.getInstance()
				.addRequest(request);	
  }
  
	/**
	 * Fetches the task for appadId and hands a success reply to bindDetail. A non-success flag
	 * leaves the screen as it is without a message.
	 */
	private void loadDetail() {
		Uri.Builder b = Uri.parse("http://api.example/fishlock/index.php?r=webService/getFollowDetail")
				.buildUpon();
		b.appendQueryParameter("format", "json");
		b.appendQueryParameter("nojsoncallback", "1");
		b.appendQueryParameter("member_id", AppConfig.userId);
		b.appendQueryParameter("appad_id", appadId);

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, b
				.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					boolean success = response.getString("flag").equals("success");
					if (success) {
						bindDetail(response);
					} else {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppConfig.showActivityToast(FollowDetailAty.this, "获取任务详情失败!");
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1));
		App.getInstance().addRequest(request);
	}
        
         /**
          * Created on the main thread during construction, so messages run where views can be
          * touched. Message 100 marks a download as running, reads the long "taskid" from the
          * private "xw" preferences (default 0), stores it in downloadId and starts polling.
          */
         private Handler handler =new Handler(){
       @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 100:
                    downloadState = 1;
                    
                    final long taskId = getSharedPreferences("xw", MODE_PRIVATE).getLong("taskid", 0);
                    downloadId = taskId;
                    
                     checkDownloadProgress(taskId);
                    
                   
                    break;
                }
        }};
        
        private void bindApplyClick(){
            
            ((RelativeLayout) findViewById(R.id.rs1)).setOnClickListener(new View.OnClickListener(){
                
                @Override
                public void onClick(View v) {
                               
                    applyTask(false);
                }
            });
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Refetches on every resume, so returning from the upload or guide screens rebinds
            // everything from fresh server data.
            loadDetail(); 
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Only a successful return from the upload screen closes this screen. Any other result
            // leaves it open, and onResume then refetches the detail.
            if(requestCode==1000&&resultCode==RESULT_OK){                
                Toast.makeText(getApplicationContext(), "截图已经提交，请等待审核", Toast.LENGTH_SHORT).show();
                finish();
            }
    }
	
}
