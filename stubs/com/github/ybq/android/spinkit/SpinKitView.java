/*
 * Stand-in for Android-SpinKit's SpinKitView, which no registry reached here serves:
 * a plain indeterminate ProgressBar, with the constructor that layout inflation calls.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    /**
     * Ignores SpinKit style attributes, which the library reads.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
