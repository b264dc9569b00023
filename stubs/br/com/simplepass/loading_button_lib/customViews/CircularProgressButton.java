/*
 * Stand-in for the loading-button library's CircularProgressButton (not served by a registry):
 * a button with a busy state, written from this app's calls.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence label;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the busy state: the button is disabled and shows a progress indication. */
    public void startAnimation() {
        if (label == null) {
            label = getText();
        }
        setEnabled(false);
        setText("\u2026");
    }

    /** Ends the progress indication; the button stays disabled until revertAnimation(). */
    public void stopAnimation() {
        setText("");
    }

    /** Gives back the button's own text and makes it clickable again. */
    public void revertAnimation() {
        if (label != null) {
            setText(label);
            label = null;
        }
        setEnabled(true);
    }
}
