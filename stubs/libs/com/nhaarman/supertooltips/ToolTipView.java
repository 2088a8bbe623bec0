// Stand-in for SuperToolTips' ToolTipView: a coloured text bubble; a tap removes it and tells the listener.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This is a plain TextView here, while SuperToolTips' ToolTipView is a LinearLayout holding the
 * text and pointer.
 */
public class ToolTipView extends TextView implements View.OnClickListener {

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}

	private OnToolTipViewClickedListener mListener;

	ToolTipView(Context context, ToolTip toolTip) {
		super(context);
		setText(toolTip.text);
		setBackgroundColor(toolTip.color);
		setTextColor(toolTip.textColor);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		setOnClickListener(this);
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		mListener = listener;
	}

	public void remove() {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	@Override
	public void onClick(View v) {
		remove();
		if (mListener != null) mListener.onToolTipViewClicked(this);
	}
}
