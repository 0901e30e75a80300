/*
 * Contact screen that shows a fixed number in its contact text view and closes when the back
 * button is tapped.
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.profit.allian.R;

public class MidAppContactStaffAty extends BaseActivity {
	
	private TextView qqContactText = null;
	
	private void initViews() {

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		qqContactText = (TextView)findViewById(R.id.tv_qq_contact);
		// The number is fixed here rather than loaded.
		qqContactText.setText("123456789");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_app_contact_way);
		initViews();
	}

}
