/*
 * Adds a clear icon as the right compound drawable and clears the text when that icon is touched.
 */
package com.dortedex.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.dortedex.wit.R;

/**
 * An AutoCompleteTextView with a clear icon at its right; touching the icon clears the text.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edittext_clear, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches in the right compound padding, the icon's strip, are taken here: with width 400
        // and padding 60, x from 340 on. Only the release clears, and all of them are consumed, so
        // the field never sees them.
        if (event.getX() >= getWidth() - getCompoundPaddingRight()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
