/*
 * Hosts FollowCurrentTasklistFragment in fragmentContainer under a title bar with a back button.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.follow.FollowCurrentTasklistFragment;

/**
 * 关注返利任务列表
 */
public class MidFollowAty extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_follow);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("关注返利");

        // After a recreate, the fragment manager restores the fragment itself; adding it again
        // only when there is no saved state avoids two copies stacking in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new FollowCurrentTasklistFragment()).commit();
        }
    }
}
