/*
 * Horizontal number picker built in the constructor from a minus button, a text view and a plus
 * button. Each button calls setVal with the value one step away. setVal clamps the value, updates
 * the text and notifies the listener, so presses at a limit do nothing. The defaults run from 0 to
 * 100, starting at 0.
 */
package com.jalnevo.loyalty.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Number picker built in code: minus button, value, plus button. The value stays within
 * [min, max] and every change is reported to the listener.
 */
public class MyNumPick extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(int val);
	}

	private int mMin = 0;
	private int mMax = 100;
	private int mVal = 0;
	private TextView mValueTV;
	private OnChangedListener mListener;

	public MyNumPick(Context context) {
		this(context, null);
	}

	public MyNumPick(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		addView(makeButton("-", -1));
		mValueTV = new TextView(context);
		mValueTV.setGravity(Gravity.CENTER);
		mValueTV.setMinEms(2);
		mValueTV.setText(getValueString());
		addView(mValueTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(makeButton("+", 1));
	}

	private Button makeButton(String text, final int step) {
		Button btn = new Button(getContext());
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the maximum 100, "+" calls setVal(101), which clamps back to 100 and returns
				// without notifying.
				setVal(mVal + step);
			}
		});
		return btn;
	}

	public void setMinVal(int min) {
		mMin = min;
		// Changing a bound re-clamps the current value: a value of 50 after setMaxVal(30) becomes
		// 30 and notifies. When min exceeds max, min wins.
		setVal(mVal);
	}

	public void setMaxVal(int max) {
		mMax = max;
		setVal(mVal);
	}

	/** Clamps to [min, max]; the listener hears only real changes. */
	public void setVal(int val) {
		int newVal = Math.max(mMin, Math.min(mMax, val));
		if (newVal == mVal) return;
		mVal = newVal;
		mValueTV.setText(getValueString());
		if (mListener != null) mListener.onChanged(mVal);
	}

	public int getVal() {
		return mVal;
	}

	public String getValueString() {
		return String.valueOf(mVal);
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}
}
