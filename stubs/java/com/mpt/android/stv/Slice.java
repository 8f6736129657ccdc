// Stand-in for SpannableTextView's Slice (com.mpt.android.stv.Slice): one run of text with its
// colours, size (px), style and click callback.
package com.mpt.android.stv;

import com.mpt.android.stv.callback.OnTextClick;

public class Slice {
    final String text;
    final Integer textColor;
    final Integer backgroundColor;
    final int textSize;
    final int style;
    final OnTextClick onTextClick;

    private Slice(Builder builder) {
        text = builder.text;
        textColor = builder.textColor;
        backgroundColor = builder.backgroundColor;
        textSize = builder.textSize;
        style = builder.style;
        onTextClick = builder.onTextClick;
    }

    public String getText() {
        return text;
    }

    public static class Builder {
        private final String text;
        private Integer textColor;
        private Integer backgroundColor;
        private int textSize;
        private int style = -1;
        private OnTextClick onTextClick;

        public Builder(String text) {
            this.text = text == null ? "" : text;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Text size in pixels. */
        public Builder textSize(int px) {
            textSize = px;
            return this;
        }

        /** A Typeface style such as Typeface.BOLD. */
        public Builder style(int typefaceStyle) {
            style = typefaceStyle;
            return this;
        }

        public Builder setOnTextClick(OnTextClick onTextClick) {
            this.onTextClick = onTextClick;
            return this;
        }

        public Slice build() {
            return new Slice(this);
        }
    }
}
