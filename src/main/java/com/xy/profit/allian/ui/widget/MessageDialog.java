/*
 * General prompt dialog assembled with a builder: the setters store a title, a message and up to
 * two labelled buttons with listeners, and create fills the layout and passes each button to
 * bindButton. A button whose text is null or empty is hidden, so a single-button dialog simply
 * skips one setter. Clicking a visible button calls its listener with the dialog and the matching
 * DialogInterface button constant, or dismisses the dialog when no listener was given.
 */
package com.xy.profit.allian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.profit.allian.R;

/**
 * 通用提示对话框，按钮文字为空时隐藏该按钮
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener may be null, in which case the button just dismisses the dialog; the text
         * alone decides whether the button is shown.
         */
        public MessageDialogBuilder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(context, R.style.DialogsTheme);
            dialog.setContentView(R.layout.dialog_message);
            ((TextView) dialog.findViewById(R.id.tv_message_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_message_content)).setText(message);
            // Each button is bound separately, and passing its BUTTON_ constant lets one shared
            // listener tell which button was pressed.
            bindButton(dialog, (Button) dialog.findViewById(R.id.btn_message_positive),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.btn_message_negative),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Hides the button for null or empty text; otherwise sets the label and routes clicks to
         * the listener or to dismiss.
         */
        private void bindButton(final MessageDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null || text.length() == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // When a listener is set, the dialog stays open unless the listener
                        // dismisses it.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
