package com.dorvator.pipidao.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView in a PullToRefreshLayout that can only be pulled up, at its bottom, to load more.
 */
public class PullableUpScrollView extends ScrollView implements PullToRefreshLayout.Pullable {

    public PullableUpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return false;
    }

    @Override
    public boolean canPullUp() {
        View child = getChildAt(0);
        return child == null || getScrollY() >= child.getHeight() - getMeasuredHeight();
    }
}
