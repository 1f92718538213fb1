package com.dorvator.pipidao.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView in a PullToRefreshLayout: it can be pulled down at its first row and up at its
 * last. Inside a ScrollView it is as tall as all its rows, and the ScrollView scrolls it.
 */
public class PullableListView extends ListView implements PullToRefreshLayout.Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
    }
}
