package com.dorvator.pipidao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView that is as tall as all its rows, so that it can sit inside a ScrollView.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Selects the row and, as the list itself does not scroll, scrolls the enclosing ScrollView to it.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        int y = row.getTop();
        for (View view = this; view.getParent() instanceof View; view = (View) view.getParent()) {
            y += view.getTop();
            if (view.getParent() instanceof ScrollView) {
                ((ScrollView) view.getParent()).scrollTo(0, y);
                return;
            }
        }
    }
}
