/*
 * Hosts the coupon shop screen: it sets the title and back button, then places a single
 * ShopFragment into the container on first creation.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.profit.allian.R;

/**
 * 优惠券商城
 */
public class MidShopAty extends BaseFragmentActivity {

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
        ((TextView) findViewById(R.id.tvTitle)).setText("优惠券商城");

        // Added only when there is no saved state; after a recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new ShopFragment()).commit();
        }
    }
}
