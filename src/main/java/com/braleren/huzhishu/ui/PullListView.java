/*
 * ListView with a pull-to-refresh header. A gesture that starts while the header is visible
 * stretches the header by half the drag distance, and a release past the threshold calls the
 * listener once. The owner must call onRefreshComplete when loading ends, or every later pull is
 * ignored.
 */
package com.braleren.huzhishu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braleren.huzhishu.R;

/**
 * 下拉刷新列表：头部占第0个位置，列表项从1开始
 */
public class PullListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The threshold is measured in raw finger travel, not header padding, so the header has grown
	 * by 60 pixels when it is reached.
	 */
	private static final int PULL_DISTANCE = 120;
	private View header;
	private TextView head_tipsTextView;
	private View head_progressBar;
	private OnRefreshListener refreshListener;
	/**
	 * -1 means no pull is being tracked for the current gesture.
	 */
	private float startY = -1;
	private boolean refreshing;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		head_tipsTextView = (TextView) header.findViewById(R.id.head_tipsTextView);
		head_progressBar = header.findViewById(R.id.head_progressBar);
		// The header is not selectable and always sits at position 0, which shifts every item
		// position by one.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				float pulled = ev.getY() - startY;
				header.setPadding(0, (int) Math.max(0, pulled / 2), 0, 0);
				head_tipsTextView.setText(pulled > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			header.setPadding(0, 0, 0, 0);
			// For example, a drag of 150 passes the threshold of 120 and refreshes, while a drag
			// of 100 springs back without refreshing.
			if (startY >= 0 && !refreshing && ev.getY() - startY > PULL_DISTANCE && refreshListener != null) {
				refreshing = true;
				head_tipsTextView.setText("正在刷新...");
				head_progressBar.setVisibility(View.VISIBLE);
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		head_tipsTextView.setText("下拉刷新");
		head_progressBar.setVisibility(View.GONE);
	}
}
