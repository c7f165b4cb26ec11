package com.selnedor.xiaokanba.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selnedor.xiaokanba.R;

/**
 * An EditText with a clear control at its right end, shown while there is text; a tap on it empties
 * the field.
 */
public class ClearEditTextView extends EditText implements TextWatcher {

    private final Drawable clearDrawable;

    /**
     * The only constructor, so the view needs attrs, as when inflated from layout XML.
     */
    public ClearEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_clear_black_24dp);
        // Sized to the text height. setCompoundDrawables draws a drawable only with its bounds
        // set.
        clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        addTextChangedListener(this);
        showClear(false);
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept. Only the right one is switched.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only on release, only while the icon shows, and only within the icon's
        // width inside the right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including the setText("") from a tap on the icon, which hides the
        // icon again.
        showClear(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
