/*
 * A Dialog that can only be built through createDialog, which applies the CustomProgressDialog
 * style and the customprogressdialog layout.
 */
package com.xy.profit.allian.ui;

import android.app.Dialog;
import android.content.Context;

import com.xy.profit.allian.R;

/**
 * 自定义的加载进度对话框
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Private, so every instance gets the style and content view set in createDialog.
     */
    private CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 创建加载对话框
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        return dialog;
    }
}
