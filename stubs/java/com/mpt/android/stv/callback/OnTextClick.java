// Stand-in for SpannableTextView's click callback (com.mpt.android.stv.callback.OnTextClick).
package com.mpt.android.stv.callback;

import android.view.View;

import com.mpt.android.stv.Slice;

public interface OnTextClick {
    void onTextClick(View view, Slice slice);
}
