/*
 * Passes every size change of this relative layout on to one optional listener, after the normal
 * size handling has run.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	private ResizeListener resizeListener;
	
	public static interface ResizeListener {
		public void onResize(int w, int h, int oldw, int oldh);
	}
	
	public void setOnResizeListener(ResizeListener listener) {
		this.resizeListener = listener;
	}
	
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// With no listener set, size changes are simply not reported.
		if (resizeListener != null) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}

	
}
