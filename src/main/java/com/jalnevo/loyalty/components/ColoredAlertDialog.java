package com.jalnevo.loyalty.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;

import com.jalnevo.loyalty.util.Utils;

public class ColoredAlertDialog {
    private AlertDialog mAlertDialog;
    private OnShowListener mOnShowListener;

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    /**
     * Create {@link AlertDialog} and override the {@link OnShowListener} to prioritize the class onShow method to the users onShow method
     *
     * @param context   the context
     * @return          A AlertDialog
     */
    public AlertDialog CreateColoredAlertDialog(final Context context) {
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Any listener set through setOnShowListener on the returned dialog replaces this one,
        // skipping the styling; use this class's setOnShowListener instead.
        mAlertDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Utils.changeColorToAlertDialog(mAlertDialog);
                Utils.overrideFontsToAlertDialog(context, mAlertDialog, Utils.MAIN_FONT);
                // The styling runs first, so the user's listener sees the recolored dialog; read
                // at show time, so it may be set after creation.
                if (mOnShowListener != null) {
                    mOnShowListener.onShow(dialog);
                }
            }
        });
        return mAlertDialog;
    }
}
