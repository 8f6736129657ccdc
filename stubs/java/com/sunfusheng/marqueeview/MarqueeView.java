// Stand-in for sunfusheng's MarqueeView (com.sunfusheng.marqueeview), which is not served here. The
// layouts hold it and the code starts and stops its flipping; ViewFlipper does that work.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
