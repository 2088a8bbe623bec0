/*
 * Contract the registration wizard drives each page through: validation, error display and a run
 * step, plus accessors for the page's tag, text watcher and tooltip state.
 */
package com.jalnevo.loyalty;

import android.text.TextWatcher;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public interface RegWizFragmentInterface
{
	public void setTextWatcher(TextWatcher textWatcher);
	public TextWatcher getTextWatcher();
	public ToolTipRelativeLayout getToolTipFrameLayout();
	public void setToolTipView(ToolTipView toolTip);
	public ToolTipView getToolTipView();
	public String getTheTag();	
	public boolean isValid();
	public void displayErrors();
	public void runOperation();
}//~interface
