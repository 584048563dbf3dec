/*
 * Builds a confirm dialog from the confirm_dialog layout. QbbDialog inflates the layout and holds
 * its two buttons, and createConfirmDialog fills in the title, message and button labels.
 * Attaching click handlers and calling show are left to the caller.
 */
package com.jalmerio.storyh5.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmerio.storyh5.R;

public class DialogUtil {

    /**
     * 确认对话框
     */
    public static QbbDialog createConfirmDialog(Context context, String title, String message, String okText, String otherText) {
        QbbDialog dialog = new QbbDialog(context);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // A null or empty title removes the title view from the layout instead of leaving a blank
        // row.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
        dialog.getOkButton().setText(okText);
        dialog.getOtherButton().setText(otherText);
        return dialog;
    }

    public static class QbbDialog extends Dialog {

        private final Button okButton;
        private final Button otherButton;

        public QbbDialog(Context context) {
            super(context);
            // The platform requires window features to be requested before setContentView, or it
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.confirm_dialog);
            // The buttons are looked up once, after the layout is set, so the getters never search
            // the view tree again.
            okButton = findViewById(R.id.btnOk);
            otherButton = findViewById(R.id.btnOther);
        }

        public Button getOkButton() {
            return okButton;
        }

        public Button getOtherButton() {
            return otherButton;
        }
    }
}
