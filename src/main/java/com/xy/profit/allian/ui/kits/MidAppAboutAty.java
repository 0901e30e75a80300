/*
 * Shows the about screen with the app name from resources, the version name from AppConfig and a
 * back button that closes the screen.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.utils.AppConfig;

/**
 * 关于我们
 */
public class MidAppAboutAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_app_about);

        // Back only finishes this activity, returning to whichever screen opened it.
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("关于我们");
        ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvVersion)).setText("版本号：" + AppConfig.getVersionName(this));
    }
}
