/*
 * Runs the splash screen. It goes full screen, records the screen size in AppConfig, starts push,
 * parses an asset config file and posts a delayed message. When that message arrives after 3000
 * ms, jumpToNextPage opens the guide, main or login screen and finishes the splash. The resumed
 * flag, set in onResume and cleared in onPause, lets onResume also trigger the jump when it finds
 * the flag already set. The back key is swallowed, so the user waits for the jump.
 */
package com.xy.profit.allian.ui.kits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.helper.PushHelper;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.ConfigParser;
import com.xy.profit.allian.utils.FileUtils;

/**
 * 启动页面
 *
 */
public class SplashAty extends BaseActivity  {

    private ViewGroup splashContainer;                                  //启动页容器
    private TextView skipView;                                          //跳过控件
    private ImageView splashHolder;
    private boolean showGuide = false;                                  //是否显示引导页

    private static String sourceTag = "zhangsan";
    public boolean resumed = false;                                     //是否恢复
    private boolean hasSession = false;                                 //是否有登陆标志

    /**
     * 满足条件时跳转
     */
    private void jumpIfReady(){
        // The second call jumps and the first only sets the flag. From onResume it is reached only
        // with the flag already true, so there it always jumps.
        if (this.resumed) {
            jumpToNextPage();
        } else {
            this.resumed = true;
        }
    }

    /**
     * 停留跳转
     */
    private void scheduleJump() {
        // Message code 1000 is the one matched in handler; 3000 ms is how long the splash stays
        // up.
        handler.sendEmptyMessageDelayed(1000, 3000);
    }

    /**
     * 跳转页面
     */
    public void jumpToNextPage() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 0, so an install where the flag was never written shows the
        // guide.
        int lastversion = pref.getInt("_APP_FLAG", 0);
        if (lastversion == 0) {
            showGuide = true;
        }
        hasSession = AppConfig.userId != null;
        Intent intent;
        // The guide takes priority over the session: a first run with a stored userId still sees
        // the guide.
        if(showGuide){
            intent = new Intent(this, GuidePageAty.class);
        }else if(hasSession){
            intent = new Intent(this, MainActivity.class);
        }else{
            intent = new Intent(this, LoginAty.class);
        }
        startActivity(intent);
        // Finishing removes the splash, so pressing back on the next screen does not return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置窗口特征
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splish);
        splashContainer = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        //获得手机的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //手机宽度
        int width = dm.widthPixels;
        //手机高度
        int height = dm.heightPixels;

        //获得手机信息
        AppConfig.designWidth= width;
        AppConfig.designHeight= height;

        //开启推送服务
        PushHelper.startPush(this);
        //定时
        scheduleJump();

        //解析配置文件
        String content = FileUtils. readAssetFile(this,"zqq.data");
        ConfigParser.parseConfig(content);
    }

    /**
     * 禁用返回键和Home键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears the flag, so a resume after a pause only sets it again; the jump then
        // comes from the delayed message.
        if (this.resumed) {
            jumpIfReady();
        }
        this.resumed = true;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    jumpToNextPage();
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
