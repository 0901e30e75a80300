/*
 * Gives fragment-hosting activities the same registration as BaseActivity: each instance joins
 * ActivityStack in onCreate and leaves it in onDestroy, so ActivityStack's finish calls also reach
 * these screens.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * fragment 基础类
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.unregister(this);
    }
}
