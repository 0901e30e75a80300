/*
 * Hosts InviteFragment in fragmentContainer under the title "邀请返利" with a back button that
 * finishes the activity.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.profit.allian.R;

/**
 * 邀请返利
 */
public class MidInviteAty extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_invite);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("邀请返利");

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new InviteFragment()).commit();
        }
    }
}
