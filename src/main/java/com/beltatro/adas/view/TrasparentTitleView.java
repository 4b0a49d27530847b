package com.beltatro.adas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text line on the camera page; it is a plain TextView that OnGetImageListener is handed.
 */
public class TrasparentTitleView extends TextView {

    public TrasparentTitleView(Context context) {
        super(context);
    }

    public TrasparentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
