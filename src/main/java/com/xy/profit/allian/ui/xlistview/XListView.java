/*
 * A ListView with a pull-down refresh header and a load-more footer. The header height follows the
 * finger: dragging down at the top grows it by the drag distance divided by 1.8, and releasing
 * beyond the threshold height fires onRefresh, otherwise the header collapses. pullRefreshing and
 * pullLoading keep a second refresh or load from starting until the owner calls stopRefresh or
 * stopLoadMore. Load more starts from a footer tap or when scrolling stops with the last row
 * visible, and only while setPullLoadEnable(true) is in effect.
 */
package com.xy.profit.allian.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.profit.allian.R;

/**
 * 支持下拉刷新、上拉加载更多的ListView。
 * 下拉头部作为第0个header加入，列表项的position从1开始。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Drag damping: a 90px finger move adds 50px of header height.
     */
    private static final float OFFSET_RADIO = 1.8f;//下拉的阻尼

    private IXListViewListener listViewListener;

    private LinearLayout headerView;
    private TextView headerHintView;
    private TextView headerTimeView;
    /**
     * 60dp in pixels, so 120px on a density-2 screen; a height strictly above it arms the refresh.
     */
    private int headerHeight;//头部内容的高度，超过它松开即刷新
    private boolean pullRefreshing = false;

    private TextView footerHintView;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    /**
     * -1 means no touch is in progress; it is reset on up or cancel so the next gesture starts
     * fresh.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        headerHintView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Starts at height 0, so the header is hidden until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header at position 0, which shifts every adapter row's list
        // position up by one.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, null);
        footerHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerHintView.setVisibility(View.GONE);
        footerHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);

        // The list listens to its own scroll state to trigger automatic load more, registering
        // directly on ListView through super.
        super.setOnScrollListener(this);
    }

    /**
     * 开启或关闭上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling clears any pending load state so an old flag cannot block the next load.
            pullLoading = false;
            footerHintView.setText("查看更多");
            footerHintView.setVisibility(View.VISIBLE);
        } else {
            footerHintView.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    /**
     * 刷新完成，收起头部
     */
    public void stopRefresh() {
        // Does nothing when no refresh is active, so callers can call it on every response.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * 加载更多完成
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerHintView.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        headerTimeView.setText("最近更新: " + time);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        params.height = Math.max(height, 0);
        headerView.setLayoutParams(params);
        if (!pullRefreshing) {
            // While refreshing, the hint stays as it was set on release; otherwise it switches
            // once the height passes the threshold, for example 121px against 120px.
            headerHintView.setText(params.height > headerHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        // Ignored while paging is off or while a load is already pending.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerHintView.setText("正在加载...");
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was recorded, lastY is taken from this event so the first MOVE delta is 0
        // rather than measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visibleHeight = headerView.getLayoutParams().height;
                // Applies only at the top of the list and outside a refresh; a header that is
                // already partly open also follows upward drags, which shrinks it.
                if (!pullRefreshing && getFirstVisiblePosition() == 0 && (visibleHeight > 0 || deltaY > 0)) {
                    // Example: with the header at 30px and a 36px downward move, the new height is
                    // 30 + 20 = 50px.
                    setHeaderHeight(visibleHeight + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the list pinned to the top while the header grows, and returning true
                    // consumes the move so the list does not also scroll.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!pullRefreshing && headerView.getLayoutParams().height > 0) {
                    // Without a listener the header simply collapses, since no refresh would run.
                    if (headerView.getLayoutParams().height > headerHeight && listViewListener != null) {
                        pullRefreshing = true;
                        headerHintView.setText("正在刷新...");
                        // Holds the header at exactly the threshold height while refreshing;
                        // stopRefresh closes it.
                        setHeaderHeight(headerHeight);
                        listViewListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Down, up and non-pull moves still reach ListView, so normal scrolling and clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getFirstVisiblePosition() > 0) {
            // Reached only when scrolling stops with the last row in view (the footer, since
            // getCount includes header and footer) and the header row scrolled off; a list that
            // fits on one screen therefore never loads more automatically.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
