package com.dorvator.pipidao.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvator.pipidao.R;

/**
 * Pull-to-refresh container. Its one child in the layout is the content, a Pullable view; a
 * header above it and a footer below it are added here. Pulling the content down at its top
 * and letting go past the header's height calls onRefresh; pulling it up at its bottom past the
 * footer's height calls onLoadMore. The header or footer stays open until refreshFinish or
 * loadmoreFinish.
 */
public class PullToRefreshLayout extends ViewGroup {

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    /** The finger moves the content by this much less than its own distance. */
    private static final float RESISTANCE = 2f;

    private int state = INIT;

    private OnRefreshListener mListener;

    private View pullableView;

    private TextView headView;

    private TextView loadView;

    private float lastY;

    /** How far the content is pulled down (>= 0) or up (<= 0). */
    private float pullDownY = 0;
    private float pullUpY = 0;

    /** Whether the current gesture pulls, so that the content gets no click from it. */
    private boolean pulled;

    public interface OnRefreshListener {

        public void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

    }

    /**
     * Content views say in which direction they can be pulled at the moment.
     */
    public interface Pullable {

        public boolean canPullDown();

        public boolean canPullUp();

    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pullableView = getChildAt(0);
        headView = makeLabel(R.string.pulltorefresh_pull);
        loadView = makeLabel(R.string.pulltorefresh_pullup);
    }

    private TextView makeLabel(int text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        label.setPadding(0, padding, 0, padding);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    /**
     * Closes the header after a refresh; result 0 means it succeeded.
     */
    public void refreshFinish(int result) {
        if (state == REFRESHING) {
            state = INIT;
            pullDownY = 0;
            headView.setText(R.string.pulltorefresh_pull);
            applyOffset();
        }
    }

    /**
     * Closes the footer after loading more; result 0 means it succeeded.
     */
    public void loadmoreFinish(int result) {
        if (state == LOADING) {
            state = INIT;
            pullUpY = 0;
            loadView.setText(R.string.pulltorefresh_pullup);
            applyOffset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(pullableView.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int contentHeight = pullableView.getMeasuredHeight();
        headView.layout(0, -headView.getMeasuredHeight(), width, 0);
        pullableView.layout(0, 0, width, contentHeight);
        loadView.layout(0, contentHeight, width, contentHeight + loadView.getMeasuredHeight());
    }

    private void applyOffset() {
        float offset = pullDownY + pullUpY;
        headView.setTranslationY(offset);
        pullableView.setTranslationY(offset);
        loadView.setTranslationY(offset);
    }

    private boolean canPullDown() {
        return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
    }

    private boolean canPullUp() {
        return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                if (state != INIT) {
                    break;
                }
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    headView.setText(pullDownY >= headView.getHeight()
                            ? R.string.pulltorefresh_release : R.string.pulltorefresh_pull);
                } else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    loadView.setText(-pullUpY >= loadView.getHeight()
                            ? R.string.pulltorefresh_release_load : R.string.pulltorefresh_pullup);
                } else {
                    break;
                }
                pulled = true;
                applyOffset();
                // The content must not scroll or click while it is being pulled.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                if (state == INIT) {
                    release();
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        // Always true, so that this layout gets the rest of the gesture even where the content
        // takes none of it.
        return true;
    }

    /**
     * The finger is lifted: past the header's or footer's height the pull starts the refresh or
     * the load, short of it the content springs back.
     */
    private void release() {
        if (pullDownY > 0 && pullDownY >= headView.getHeight()) {
            state = REFRESHING;
            pullDownY = headView.getHeight();
            headView.setText(R.string.pulltorefresh_refreshing);
            applyOffset();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (pullUpY < 0 && -pullUpY >= loadView.getHeight()) {
            state = LOADING;
            pullUpY = -loadView.getHeight();
            loadView.setText(R.string.pulltorefresh_loading);
            applyOffset();
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            pullDownY = 0;
            pullUpY = 0;
            applyOffset();
        }
    }
}
