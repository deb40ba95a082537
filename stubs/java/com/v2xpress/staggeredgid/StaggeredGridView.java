/*
 * Stand-in (stubs/): the app's staggered grid under the name its layouts and code use. All the
 * work is done by the served com.etsy.android.grid.StaggeredGridView.
 */
package com.v2xpress.staggeredgid;

import android.content.Context;
import android.util.AttributeSet;

public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
