package com.dorvator.pipidao.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView in a PullToRefreshLayout that can only be pulled down, at its top, to refresh.
 */
public class PullableDownScrollView extends ScrollView implements PullToRefreshLayout.Pullable {

    public PullableDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}
