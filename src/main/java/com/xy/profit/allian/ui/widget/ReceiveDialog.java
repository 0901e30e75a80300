/*
 * Reward-claim dialog built with a builder: the setters collect a title, an amount, a unit, a
 * message and two buttons, and create fills the inflated layout from them. The positive button is
 * always shown, even with no text, while the negative one is hidden when its text is null or
 * empty. Each click goes to the matching listener with the dialog and a DialogInterface button
 * constant; with no listener, the dialog dismisses itself.
 */
package com.xy.profit.allian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.xy.profit.allian.R;

/**
 * 红包 / 奖励领取对话框
 */
public class ReceiveDialog extends Dialog {

    public ReceiveDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Kept as a string and shown exactly as given, with the unit in a separate view.
         */
        private String money;
        private String moneyUnit;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMoney(String money) {
            this.money = money;
            return this;
        }

        public Builder setMoneyUnit(String moneyUnit) {
            this.moneyUnit = moneyUnit;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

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

        public ReceiveDialog create() {
            // Declared final so the click handlers below can pass it to the listeners or dismiss
            // it.
            final ReceiveDialog dialog = new ReceiveDialog(context, R.style.DialogsTheme);
            dialog.setContentView(R.layout.dialog_receive);
            ((TextView) dialog.findViewById(R.id.tv_receive_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_receive_money)).setText(money);
            ((TextView) dialog.findViewById(R.id.tv_receive_unit)).setText(moneyUnit);
            ((TextView) dialog.findViewById(R.id.tv_receive_message)).setText(message);
            TextView positiveButton = (TextView) dialog.findViewById(R.id.btn_receive_positive);
            // Unlike the negative button, this one is never hidden; null text just leaves it
            // blank.
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        // When a listener is set, it has to dismiss the dialog itself if the
                        // dialog should close.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            TextView negativeButton = (TextView) dialog.findViewById(R.id.tv_receive_negative);
            // Empty text counts the same as null, so setNegativeButton("", listener) also hides
            // the button.
            if (negativeButtonText == null || negativeButtonText.length() == 0) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            return dialog;
        }
    }
}
