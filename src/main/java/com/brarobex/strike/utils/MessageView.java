/*
 * Vertical LinearLayout that builds its own two TextViews in code, the title above the message,
 * and sets each text separately; the constructor taking attributes lets XML layouts inflate it.
 */
package com.brarobex.strike.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title above a message.
 */
public class MessageView extends LinearLayout {
    private final TextView title;
    private final TextView message;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        addView(title);
        addView(message);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
