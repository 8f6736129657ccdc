// Stand-in for SpannableTextView (com.mpt.android.stv.SpannableTextView), which no registry here
// serves: a TextView that shows its slices as one spanned text. A slice with an OnTextClick is a
// ClickableSpan (tests can reach it with getSpans(..., ClickableSpan.class) and call onClick).
package com.mpt.android.stv;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpannableTextView extends TextView {
    private final List<Slice> slices = new ArrayList<>();

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addSlice(Slice slice) {
        slices.add(slice);
    }

    /** Forgets the slices and clears the text. */
    public void reset() {
        slices.clear();
        setText("");
    }

    /** Shows every slice added so far, in order. */
    public void display() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        boolean clickable = false;
        for (final Slice slice : slices) {
            int start = text.length();
            text.append(slice.text);
            int end = text.length();
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (slice.onTextClick != null) {
                clickable = true;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        slice.onTextClick.onTextClick(widget, slice);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // keeps the slice's own colour, without underline
                    }
                }, start, end, flags);
            }
            if (slice.textColor != null) text.setSpan(new ForegroundColorSpan(slice.textColor), start, end, flags);
            if (slice.backgroundColor != null) text.setSpan(new BackgroundColorSpan(slice.backgroundColor), start, end, flags);
            if (slice.textSize > 0) text.setSpan(new AbsoluteSizeSpan(slice.textSize), start, end, flags);
            if (slice.style >= 0 && slice.style != Typeface.NORMAL) text.setSpan(new StyleSpan(slice.style), start, end, flags);
        }
        if (clickable) setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }
}
