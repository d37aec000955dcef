/*
 * A dialog whose content is built in code rather than from a layout: a vertical, centred column,
 * padded 48 pixels on every side, with a spinner above a text view. The text view stays empty
 * until setMessage sets it, and each later call replaces the text.
 */
package com.galvetor.camera.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog shown while a picture is processed: a spinner with an optional message.
 */
public class Loading_view extends Dialog {

    private final TextView messageView;

    public Loading_view(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(48, 48, 48, 48);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        content.addView(messageView);
        setContentView(content);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
