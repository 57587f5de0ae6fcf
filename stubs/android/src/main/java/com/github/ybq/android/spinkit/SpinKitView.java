/*
 * Local stand-in for SpinKitView of the Android-SpinKit library, which no registry serves for
 * this build. The app names this view only in layouts; here it is a plain indeterminate
 * (spinning) ProgressBar. It declares no attributes of its own.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
