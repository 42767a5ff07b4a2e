/*
 * Builder-configured AlertDialog. The builder collects the title, content, content gravity,
 * confirm text and text size, and create passes the builder to the private constructor. Gravity
 * and text size are applied in the show listener, because the message view and the button only
 * exist once the dialog is shown.
 */
package com.lorvetor.sdk.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 只有一个确认按钮的提示框。
 */
public class MessageDialog extends AlertDialog {
    private MessageDialog(final Builder builder) {
        super(builder.context);
        setTitle(builder.title);
        setMessage(builder.content);
        // A null click listener still closes the dialog on tap, because AlertDialog buttons
        // dismiss after their click handling.
        setButton(BUTTON_POSITIVE, builder.confirmText, (DialogInterface.OnClickListener) null);
        setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                ((TextView) findViewById(android.R.id.message)).setGravity(builder.contentGravity);
                // Values are applied exactly as given; the builder sets no defaults of its own, so
                // any field left unset arrives here as null or 0.
                getButton(BUTTON_POSITIVE).setTextSize(builder.confirmTextSize);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private int contentGravity;
        private String confirmText;
        private float confirmTextSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder confirmTextSize(float size) {
            this.confirmTextSize = size;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values, so one builder can
         * create several dialogs.
         */
        public MessageDialog create() {
            return new MessageDialog(this);
        }
    }
}
