/*
 * Shows a screen with a back button and a list backed by SdkAdapter. onCreate sets the layout,
 * wires the back button to finish the activity, then binds the adapter to a new data list.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.SdkAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MidProfitCenterAty extends BaseActivity
{
    private void initViews()
    {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView iv_logo = (ImageView)findViewById(R.id.iv_logo);
    }

    private void initList() {
        // The list starts empty, and nothing in this class adds rows to it.
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        ListView listView = (ListView)findViewById(R.id.listView);

        final SdkAdapter adapter = new SdkAdapter(this, data);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_profitcenter);
        initViews();
        initList();
    }
}
