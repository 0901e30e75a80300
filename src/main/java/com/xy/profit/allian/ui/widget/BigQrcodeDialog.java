/*
 * Builds a dialog that shows a QR code bitmap at large size. The builder holds the context and
 * bitmap, and create inflates the layout, lets a touch outside close the dialog and dismisses it
 * when the image itself is tapped.
 */
package com.xy.profit.allian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xy.profit.allian.R;

/**
 * 大图显示邀请二维码，点击关闭
 */
public class BigQrcodeDialog extends Dialog {

    public BigQrcodeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private Bitmap qrcode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQrcode(Bitmap qrcode) {
            this.qrcode = qrcode;
            return this;
        }

        public BigQrcodeDialog create() {
            // Declared final so the click listener below can dismiss it.
            final BigQrcodeDialog dialog = new BigQrcodeDialog(context, R.style.DialogsTheme);
            dialog.setContentView(R.layout.dialog_big_qrcode);
            dialog.setCanceledOnTouchOutside(true);
            ImageView image = (ImageView) dialog.findViewById(R.id.iv_big_qrcode);
            // If setQrcode was never called, the image view gets a null bitmap and shows nothing.
            image.setImageBitmap(qrcode);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
