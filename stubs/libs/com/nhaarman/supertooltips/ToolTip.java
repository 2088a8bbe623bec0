// Stand-in for SuperToolTips' ToolTip: the text and colours of a help bubble.
package com.nhaarman.supertooltips;

public class ToolTip {
	CharSequence text;
	int color;
	int textColor;

	public ToolTip withText(CharSequence text) {
		this.text = text;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTip withTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}
}
