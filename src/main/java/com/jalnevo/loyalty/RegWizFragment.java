/*
 * Base class for registration wizard pages. On resume it reads the saved SellerData from the Regi
 * singleton and passes it to fillForm. On pause it has fillSellerData copy the page into that same
 * object before Regi saves it. It also installs a text watcher that calls clearErrors, applies the
 * main font to the created view, and toggles a black tooltip for clicked views, tracking the
 * single shown tooltip through the subclass's getToolTipView and setToolTipView.
 */
package com.jalnevo.loyalty;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.util.Utils;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public abstract class RegWizFragment extends Fragment	implements RegWizFragmentInterface, View.OnClickListener, ToolTipView.OnToolTipViewClickedListener 
{
	protected abstract void fillForm(SellerData sellerData);
	protected abstract void fillSellerData(SellerData sellerData);
	protected abstract void clearErrors();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Subclasses choose whether to keep this watcher; a setTextWatcher that does nothing
		// discards it.
		this.setTextWatcher(new TextWatcher()
		{
			@Override
			public void afterTextChanged(final Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, final int start, int before, final int count)
			{
				// Any edit clears the page's displayed errors.
				clearErrors();
			}
		});
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Utils.overrideFonts(this.getActivity(), view, Utils.MAIN_FONT);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		final Regi regi = Regi.getInstance(this.getActivity());
		SellerData sellerData = regi.getSavedSellerData();
		fillForm(sellerData);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		final Regi regi = Regi.getInstance(this.getActivity());
		SellerData sellerData = regi.getSavedSellerData();
		// fillSellerData runs before saveSellerData so the page's edits are part of what is saved.
		fillSellerData(sellerData);
		
		regi.saveSellerData(sellerData);	
	}	
	
	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView)
	{
		ToolTipView tempToolTipView = getToolTipView();

		// Forgets the tooltip only if it is the one currently tracked.
		if (tempToolTipView == toolTipView)
		{
			setToolTipView(null);
		}	
	}
	
	public void onClick(final View view)
	{
		ToolTipView toolTip = getToolTipView();
		
		if (toolTip == null)
		{
			addToolTipView(view);
		}
		else 
		{
			// Tapping the same view again hides its tooltip; tapping another view moves the
			// tooltip to that view.
			if (toolTip.getTag() == view)
			{
				toolTip.remove();
				
				setToolTipView(null);
			}
			else 
			{
				toolTip.remove();
				
				setToolTipView(null);
				
				addToolTipView(view);
			}
		}
	}
	
	protected void addToolTipView(final View view)
	{
		ToolTipRelativeLayout toolTipFrameLayout = getToolTipFrameLayout();
		// Pages without a tooltip layout show no tooltip. The clicked view's tag must be a String,
		// because it becomes the tooltip text.
		if(toolTipFrameLayout != null)
		{
			ToolTip toolTip = new ToolTip().withText((String)view.getTag()).withColor(Color.BLACK).withTextColor(Color.WHITE);
			
			ToolTipView toolTipView = toolTipFrameLayout.showToolTipForView(toolTip, view);
			// The tooltip's tag keeps the view it was shown for, so onClick can tell a second tap on it.
			toolTipView.setTag(view);
			
			setToolTipView(toolTipView);
			
			getToolTipView().setOnToolTipViewClickedListener(this);
		}
	}
	
	protected void removeToolTop()
	{
		ToolTipView toolTip = getToolTipView();
		
		if(toolTip != null)
		{
			toolTip.remove();
			
			setToolTipView(null);
		}
	}
}///////////////////////////~class
