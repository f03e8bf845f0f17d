package com.prilatec.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view every ad class extends; banner adapters add their network's view to it.
 */
public class BaseAdLayout extends FrameLayout {
    /**
     * These mirror FrameLayout's constructors, so the view can be built in code or inflated from
     * XML.
     */
    public BaseAdLayout(Context context) {
        super(context);
    }

    public BaseAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
