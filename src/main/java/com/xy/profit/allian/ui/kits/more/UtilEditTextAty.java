/*
 * Single-line text editor. It shows the title, tip and starting text passed as _title, _tip and
 * _content. On save it returns the edited text as the "result" extra with RESULT_OK; the back
 * button returns nothing.
 */
package com.xy.profit.allian.ui.kits.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.StringUtils;

public class UtilEditTextAty extends BaseActivity {
    /**
     * Copies of the intent extras, set in onCreate before initViews reads them.
     */
    private String title;
    private String content;
    private String tip;

    private TextView titleView;
    private TextView tipView;
    private EditText editText;


    /**
     * 初始化各个按钮的响应
     */
    private void initViews() {
        this.findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UtilEditTextAty.this.finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        tipView = (TextView) findViewById(R.id.tvTip);
        editText = (EditText) findViewById(R.id.etName);

        titleView.setText(title);
        tipView.setText(tip);

        // 显示初始值
        if (!StringUtils.isNullOrEmpty(content)) {
            editText.setText(content);
        }

        findViewById(R.id.saveBtn).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                EditText editText = (EditText) findViewById(R.id.etName);

                String returnValue = editText.getText().toString();
                // 输入为空时返回原来的内容
                if (editText.getText().toString().trim().length() == 0) {
                    returnValue = content;
                }

                Intent i = new Intent();
                i.putExtra("result", returnValue);
                UtilEditTextAty.this.setResult(RESULT_OK, i);

                UtilEditTextAty.this.finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_util_edittext);

        this.title = this.getIntent().getStringExtra("_title");
        this.content = this.getIntent().getStringExtra("_content");
        this.tip = this.getIntent().getStringExtra("_tip");
        // Requires the three extras above to be read first, since initViews puts them into the
        // views.
        initViews();
    }

}
