/*
 * Exit confirmation dialog with exactly two buttons. The builder stores each button's text and
 * listener, and create fills the layout, labels both buttons and forwards clicks to the listeners
 * with the dialog and the DialogInterface button constant. Neither button dismisses the dialog on
 * its own, so each listener decides whether to close it.
 */
package com.xy.profit.allian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.xy.profit.allian.R;

/**
 * 退出应用确认对话框
 */
public class SystemExitDialog extends Dialog {

    public SystemExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Both button setters are expected to be called with listeners before a button is clicked,
         * because the click handlers call their listeners directly.
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public SystemExitDialog create() {
            // Declared final so the click handlers can pass it to the listeners.
            final SystemExitDialog dialog = new SystemExitDialog(context, R.style.DialogsTheme);
            dialog.setContentView(R.layout.dialog_system_exit);
            Button positiveButton = (Button) dialog.findViewById(R.id.btn_exit_positive);
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the dialog lets the listener dismiss it, and the positive constant
                    // tells a shared listener which button fired.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            Button negativeButton = (Button) dialog.findViewById(R.id.btn_exit_negative);
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
