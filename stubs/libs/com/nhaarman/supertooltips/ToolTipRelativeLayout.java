// Stand-in for SuperToolTips' ToolTipRelativeLayout: shows a ToolTipView just below a given view.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
		ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
		int[] mine = new int[2];
		int[] its = new int[2];
		getLocationInWindow(mine);
		view.getLocationInWindow(its);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The bubble is always placed below the view, with no pointer arrow or animation, unlike
		// SuperToolTips.
		params.leftMargin = Math.max(0, its[0] - mine[0]);
		params.topMargin = Math.max(0, its[1] - mine[1] + view.getHeight());
		addView(toolTipView, params);
		return toolTipView;
	}
}
