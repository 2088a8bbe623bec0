/*
 * Builds a single-choice purchase dialog from SKU JSON strings passed in the arguments and reports
 * the result to a listener. onCreateDialog parses each string into SkuDetails, shows their titles
 * as rows and remembers the row the user taps. The Purchase button passes that SkuDetails to
 * OnPurchaseDialogCloseListener.onClose, and Cancel passes null. The caller must set the listener
 * before a button is pressed, or the result is dropped.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnevo.loyalty.util.Utils;
import com.jalnevo.loyalty.utilBilling.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseDialogFragment extends DialogFragment {
    /**
     * Receives the chosen SkuDetails, or null when the user cancels or never tapped a row.
     */
    public interface OnPurchaseDialogCloseListener {
        public void onClose(SkuDetails selectedSkuDetails);
    }

    private OnPurchaseDialogCloseListener mOnPurchaseDialogCloseListener;
    private TextView mSkuTitle;
    private TextView mSkuDesc;
    private TextView mSkuPrice;
    private Spinner mSkuSpinner;
    private TextView mAMonthText;
    private View view;
    private List<String> mSpinnerSkuList;
    private ArrayList<SkuDetails> mSkuDetailsList;
    private SkuDetails mSelectedSkuDetails;

    public PurchaseDialogFragment() {
    }

    public OnPurchaseDialogCloseListener getOnPurchaseDialogCloseListener() {
        return mOnPurchaseDialogCloseListener;
    }

    public void setOnPurchaseDialogCloseListener(OnPurchaseDialogCloseListener onPurchaseDialogCloseListener) {
        this.mOnPurchaseDialogCloseListener = onPurchaseDialogCloseListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // "SKUS" supplies the rows and "CATEGORY" picks the dialog title.
        ArrayList<String> allSkusJson = getArguments().getStringArrayList("SKUS");
        String skusType = getArguments().getString("TYPE");
        String skusCategory = getArguments().getString("CATEGORY");

        mSkuDetailsList = new ArrayList<>();
        mSpinnerSkuList = new ArrayList<>();

        // A string that fails to parse is skipped and added to neither list, so row i of the
        // dialog always matches mSkuDetailsList.get(i).
        for (String skuJson : allSkusJson) {
            try {
                SkuDetails item = new SkuDetails(skuJson);
                mSkuDetailsList.add(item);
                mSpinnerSkuList.add(item.getTitle());
            } catch (JSONException e) {
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Any category other than SUBS, MESSAGES and PUNCHES leaves the dialog without a title.
        if (skusCategory.equals("SUBS")) {
            builder.setTitle("Subscription Purchase");
        } else if (skusCategory.equals("MESSAGES")) {
            builder.setTitle("Campaign Messages Credit Purchase");
        } else if (skusCategory.equals("PUNCHES")) {
            builder.setTitle("Punches Credit Purchase");
        }
        // Reset on each build so a choice from an earlier dialog is not reported.
        mSelectedSkuDetails = null;

        builder.setCancelable(true);

        CharSequence[] cs = new CharSequence[mSpinnerSkuList.size()];
        int index = 0;
        for (String s : mSpinnerSkuList) {
            cs[index] = s;
            index++;
        }
        // Row 1 is shown checked, but mSelectedSkuDetails is set only in onClick, so until a row
        // is tapped Purchase reports null. Example: with three SKUs, the user taps row 2 and
        // presses Purchase, and onClose receives the third parsed SkuDetails.
        builder.setSingleChoiceItems(cs, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedSkuDetails = mSkuDetailsList.get(which);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mOnPurchaseDialogCloseListener != null)
                    mOnPurchaseDialogCloseListener.onClose(null);
            }
        }).setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mOnPurchaseDialogCloseListener != null)
                    mOnPurchaseDialogCloseListener.onClose(mSelectedSkuDetails);
            }
        });

        AlertDialog alertDialog = builder.create();
        Utils.changeColorToAlertDialog(alertDialog);
        return alertDialog;
    }
}
