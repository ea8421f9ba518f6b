/*
 * Scrolls a chosen view into sight when this scroll view stops growing, such as when a keyboard
 * takes screen space; enableTouchScroll gives each listed view a touch listener built from this
 * layout and that view.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.torravex.R;

/**
 * 解决键盘弹出后EditText遮挡问题
 */
public class ScrollLayout extends ScrollView {
	View targetView;
	private Context context;

	public ScrollLayout(Context context) {
		super(context);
		this.context = context;
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A taller or unchanged-upward size needs no scroll; only equal or smaller heights reach
		// the scroll below.
		if (h > oldh) {
			return;
		}
		if (targetView != null) {
			scrollToView(targetView);
		}
	}

	/**
	 * 当键盘弹出后监听EditText的触屏事件
	 * 
	 * @param views
	 *            EditText列表
	 */
	public void enableTouchScroll(View... views) {
		for (View view : views) {
			view.setOnTouchListener(new ScrollLayoutTouchListener(this, view));
		}
	}

	private void scrollToView(View view) {
		int[] location1 = new int[2];
		int[] location2 = new int[2];
		view.getLocationOnScreen(location1);
		getLocationOnScreen(location2);
		float upWeight = context.getResources().getDimension(R.dimen.px50);
		// Scrolls by the view's screen offset below this layout minus a px50 margin, rounded; for
		// example 800 - 100 - 50 gives 650.
		smoothScrollBy(0, (int) (location1[1] - location2[1] - upWeight + 0.5));
	}

}
