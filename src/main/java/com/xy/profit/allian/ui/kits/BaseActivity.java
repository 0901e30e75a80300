/*
 * Base activity that registers each instance with ActivityStack in onCreate and unregisters it in
 * onDestroy, so finishAll and finishByName can reach it.
 */
package com.xy.profit.allian.ui.kits;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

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
