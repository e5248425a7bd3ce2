/*
 * A ListView that measures, lays out and draws an extra header view that is not one of its
 * children, pinned at its top-left corner over the rows. setPinnedHeader supplies that view.
 * configureHeaderView, which CustomAdapter calls on each scroll, rewrites the header text and
 * redraws.
 */
package com.lannora.ms.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannora.ms.R;

/**
 * A ListView that keeps a header at its top showing the section of the first visible row.
 */
public class PinnedHeaderListView extends ListView {

	private View mHeaderView;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View view) {
		mHeaderView = view;
		requestLayout();
	}

	/**
	 * Shows title in the pinned header.
	 */
	public void configureHeaderView(String title) {
		// Does nothing until setPinnedHeader has set a view. That view must contain a TextView
		// with the id header.
		if (mHeaderView != null) {
			((TextView) mHeaderView.findViewById(R.id.header)).setText(title);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, so it can be as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && getChildCount() > 0) {
			// The header is drawn after the rows so it sits on top of them. It is drawn only when
			// the list has at least one child, so an empty list shows no header.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
