/*
 * Shows a clear button as the right compound drawable only while the field has focus and text, and
 * empties the field when a tap is released over it. Whether the button shows is worked out in one
 * place, setDrawable, which runs after each text change, on each focus change and once at
 * construction.
 */
package com.lordedex.pharmacy.view.xlistview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框: while it has focus and text, a clear button shows at its right end, and
 * tapping that button empties it.
 */
public class EditTextWithDel extends EditText {

    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A plain grey dot is the clear button.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#CCCCCC"));
        dot.setSize(size, size);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set by hand;
        // without them the dot would have zero size.
        dot.setBounds(0, 0, size, size);
        delDrawable = dot;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
        setDrawable();
    }

    private void setDrawable() {
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // toggled.
        Drawable[] drawables = getCompoundDrawables();
        boolean show = length() > 0 && isFocused();
        setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDrawable();
    }

    /**
     * The hit test counts only while the right drawable is the dot, so a hidden button cannot be
     * tapped. The zone is the dot's width inside the right padding: for a 300 px field with 10 px
     * padding and a 36 px dot (18 dp at xhdpi), a release at x above 254 clears the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击删除按钮: a touch that ends on the button clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == delDrawable
                && event.getX() > getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
            // The event still goes on to super afterwards, so the usual cursor and focus handling
            // runs.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
