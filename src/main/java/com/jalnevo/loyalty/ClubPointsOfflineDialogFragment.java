/*
 * Shows a dialog confirming a single punch recorded offline on the seller's loyalty card, then
 * closes itself. onCreateView inflates the card layout and fills the welcome title and slogan from
 * the Seller singleton. It then calls createCard with the seller's goal and a punch count of one
 * to shape the card. After that it plays the punch sound and starts a MyTimer that counts the
 * close label down once a second and dismisses the dialog after five seconds. onCreateDialog runs
 * before onCreateView and removes the title bar and focusability from the dialog window.
 */
package com.jalnevo.loyalty;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class ClubPointsOfflineDialogFragment extends DialogFragment {

    /**
     * Root of the inflated card layout; createCard looks up every slot view inside it, so it has
     * to be assigned before createCard is called.
     */
    private View mView;
    private TextView title1;
    private TextView title2;
    private TextView slogan;
    private TextView mUserMessage;
    private TextView closeBtnTV;
    private Button closeBtn;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // Replaces the default handler for all threads of the process, not only this dialog, and
        // does so again each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        mView = inflater.inflate(R.layout.dialog_popup_card_new, container, false);

        Utils.overrideFonts(getActivity(), mView.findViewById(R.id.dialogCardMainFrame), Utils.MAIN_FONT);

        final Seller seller = Seller.getInstance();

        // The request changes the hosting activity's orientation, and nothing in this class
        // restores it when the dialog closes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        title1 = (TextView) mView.findViewById(R.id.dialogCardTextViewTitle1);
        title2 = (TextView) mView.findViewById(R.id.dialogCardTextViewTitle2);
        mUserMessage = (TextView) mView.findViewById(R.id.dialogCardUserMessageTextView);
        slogan = (TextView) mView.findViewById(R.id.dialogCardSlogan);
        closeBtnTV = (TextView) mView.findViewById(R.id.dialogCardBtnCloseTV);
        ImageButton closeDbtn = (ImageButton) mView.findViewById(R.id.dialogCardBtnClose);
        // Tapping the close image dismisses at once, without waiting for the countdown.
        closeDbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        slogan.setText(seller.getRewardSlogan());
        // The first title is left blank; the greeting goes in the second one.
        title1.setText("");
        // The welcome resource is a format string whose placeholder is filled with the seller's
        // name on the next line.
        String title2Text = getString(R.string.points_bal_dlg1_welcome);
        title2Text = String.format(title2Text, seller.getSellerName());
        title2.setText(title2Text);

        // A punch count of 1.0 reaches createCard's second switch as 1, which matches no case, so
        // every slot image stays as the layout defines it and only the goal shapes the card here.
        createCard(seller.getClubPointsGoalToReveiveRewared(), 1.0F);
        mUserMessage.setText(getString(R.string.offline_punch_ok));

        BBMediaPlayer bbMediaPlayer = BBMediaPlayer.getInstance(getActivity().getApplicationContext());
        bbMediaPlayer.playPunch();
        // Five seconds in one-second steps, with the close label showing the seconds left; the
        // timer is not kept, so a dismissal by the close button does not stop it and onFinish may
        // run after the dialog is already gone.
        new MyTimer(5000, 1000, closeBtnTV).start();

        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog gets content, which is why it
        // is set right after the superclass builds the dialog.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking key input focus; passing the same
        // value as flags and mask changes only that bit.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dlg.getWindow().setFlags(flags, flags);
        return dlg;
    }

    /**
     * Counts down the auto-close delay and writes the remaining seconds into the given label; as
     * an inner class it can call the fragment's dismiss and getString.
     */
    public class MyTimer extends CountDownTimer {
        private TextView mBloseButtonTV;

        public MyTimer(long millisInFuture, long countDownInterval, TextView closeButtonTV) {
            super(millisInFuture, countDownInterval);
            mBloseButtonTV = closeButtonTV;
        }

        @Override
        public void onFinish() {
            try {
                // The dialog may already be detached or closed when the countdown ends, so a
                // failing dismiss is only printed.
                ClubPointsOfflineDialogFragment.this.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Any failure while updating the label is swallowed so the countdown keeps running.
            try{
                // Integer division truncates before rounding: with 4990 ms left, 4990 / 1000 = 4,
                // so the label reads the whole seconds remaining.
                int seconds = Math.round(millisUntilFinished / 1000);
                // getString needs an attached fragment, so ticks that arrive after the dialog is
                // gone are skipped.
                if (ClubPointsOfflineDialogFragment.this.getActivity() == null) {
                    return;
                }
                mBloseButtonTV.setText(ClubPointsOfflineDialogFragment.this.getString(R.string.OK) + " (" + String.valueOf(seconds) + ")");
                mBloseButtonTV.invalidate();
            } catch (Exception e) {
            }
        }
    }

    private void createCard(float goal, float punchesNum){

        ImageView punch1, punch2, punch3, punch4, punch5, punch6, punch7, punch8, punch9, punch10, punch11, punch12, punch13,
                punch14, punch15, punch16, punch17, punch18, punch19;
        ImageView stubPunch1, stubPunch2, stubPunch3, stubPunch4, stubPunch5, stubPunch6, stubPunch7, stubPunch8;
        ImageView stub1, stub2, stub3, stub4, stub5, stub6, stub7, stub8;
        ImageView reward1, reward2;

        LinearLayout secondLineLL;

        punch1 = (ImageView) mView.findViewById(R.id.punch_1_iv);
        punch2 = (ImageView) mView.findViewById(R.id.punch_2_iv);
        punch3 = (ImageView) mView.findViewById(R.id.punch_3_iv);
        punch4 = (ImageView) mView.findViewById(R.id.punch_4_iv);
        punch5 = (ImageView) mView.findViewById(R.id.punch_5_iv);
        punch6 = (ImageView) mView.findViewById(R.id.punch_6_iv);
        punch7 = (ImageView) mView.findViewById(R.id.punch_7_iv);
        punch8 = (ImageView) mView.findViewById(R.id.punch_8_iv);
        punch9 = (ImageView) mView.findViewById(R.id.punch_9_iv);
        punch10 = (ImageView) mView.findViewById(R.id.punch_10_iv);
        punch11 = (ImageView) mView.findViewById(R.id.punch_11_iv);
        punch12 = (ImageView) mView.findViewById(R.id.punch_12_iv);
        punch13 = (ImageView) mView.findViewById(R.id.punch_13_iv);
        punch14 = (ImageView) mView.findViewById(R.id.punch_14_iv);
        punch15 = (ImageView) mView.findViewById(R.id.punch_15_iv);
        punch16 = (ImageView) mView.findViewById(R.id.punch_16_iv);
        punch17 = (ImageView) mView.findViewById(R.id.punch_17_iv);
        punch18 = (ImageView) mView.findViewById(R.id.punch_18_iv);
        punch19 = (ImageView) mView.findViewById(R.id.punch_19_iv);

        stubPunch1 = (ImageView) mView.findViewById(R.id.punch_stubx1_iv);
        stubPunch2 = (ImageView) mView.findViewById(R.id.punch_stubx2_iv);
        stubPunch3 = (ImageView) mView.findViewById(R.id.punch_stubx3_iv);
        stubPunch4 = (ImageView) mView.findViewById(R.id.punch_stubx4_iv);
        stubPunch5 = (ImageView) mView.findViewById(R.id.punch_stubx5_iv);
        stubPunch6 = (ImageView) mView.findViewById(R.id.punch_stubx6_iv);
        stubPunch7 = (ImageView) mView.findViewById(R.id.punch_stubx7_iv);
        stubPunch8 = (ImageView) mView.findViewById(R.id.punch_stubx8_iv);

        stub1 = (ImageView) mView.findViewById(R.id.punch_stub1_iv);
        stub2 = (ImageView) mView.findViewById(R.id.punch_stub2_iv);
        stub3 = (ImageView) mView.findViewById(R.id.punch_stub3_iv);
        stub4 = (ImageView) mView.findViewById(R.id.punch_stub4_iv);
        stub5 = (ImageView) mView.findViewById(R.id.punch_stub5_iv);
        stub6 = (ImageView) mView.findViewById(R.id.punch_stub6_iv);
        stub7 = (ImageView) mView.findViewById(R.id.punch_stub7_iv);
        stub8 = (ImageView) mView.findViewById(R.id.punch_stub8_iv);

        reward1 = (ImageView) mView.findViewById(R.id.reward_1_iv);
        reward2 = (ImageView) mView.findViewById(R.id.reward_2_iv);

        secondLineLL = (LinearLayout) mView.findViewById(R.id.second_line_ll);

        // Both values are truncated toward zero, so a goal of 10.9 is handled as 10.
        int punchesInt = (int)punchesNum;
        int goalInt = (int)goal;

        // Hide every slot beyond the goal; each case falls through to the next
        switch (goalInt){

            // Entering at the goal and falling through hides every punch slot from goal + 1 up to
            // 19. For example, goal 5 hides punch6 to punch19, stubPunch5 down to stubPunch1 and
            // all eight stubs, which leaves punch1 to punch5. Goals below 2, or of 19 and above,
            // match no case and hide nothing. Punch slots use GONE so they give up their space,
            // while stubs use INVISIBLE so they keep theirs.
            case 2:
                punch3.setVisibility(View.GONE);
                stubPunch8.setVisibility(View.INVISIBLE);
            case 3:
                punch4.setVisibility(View.GONE);
                stubPunch7.setVisibility(View.INVISIBLE);
            case 4:
                punch5.setVisibility(View.GONE);
                stubPunch6.setVisibility(View.INVISIBLE);
            case 5:
                punch6.setVisibility(View.GONE);
                stubPunch5.setVisibility(View.INVISIBLE);
            case 6:
                punch7.setVisibility(View.GONE);
                stubPunch4.setVisibility(View.INVISIBLE);
            case 7:
                punch8.setVisibility(View.GONE);
                stubPunch3.setVisibility(View.INVISIBLE);
            case 8:
                punch9.setVisibility(View.GONE);
                stubPunch2.setVisibility(View.INVISIBLE);
            case 9:
                punch10.setVisibility(View.GONE);
                stubPunch1.setVisibility(View.INVISIBLE);
            // Case 10 hides no stub of its own, so goals 10 and 11 both leave every stubPunch
            // visible and every stub hidden.
            case 10:
                punch11.setVisibility(View.GONE);
            case 11:
                punch12.setVisibility(View.GONE);
                stub8.setVisibility(View.INVISIBLE);
            case 12:
                punch13.setVisibility(View.GONE);
                stub7.setVisibility(View.INVISIBLE);
            case 13:
                punch14.setVisibility(View.GONE);
                stub6.setVisibility(View.INVISIBLE);
            case 14:
                punch15.setVisibility(View.GONE);
                stub5.setVisibility(View.INVISIBLE);
            case 15:
                punch16.setVisibility(View.GONE);
                stub4.setVisibility(View.INVISIBLE);
            case 16:
                punch17.setVisibility(View.GONE);
                stub3.setVisibility(View.INVISIBLE);
            case 17:
                punch18.setVisibility(View.GONE);
                stub2.setVisibility(View.INVISIBLE);
            case 18:
                punch19.setVisibility(View.GONE);
                stub1.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // Mark every slot up to the punch count as punched
        switch (punchesInt){

            // Entering at the count and falling through sets the punched drawable on every slot
            // from the count down to punch2. Counts of 19 and 20 both start at punch19, since
            // there is no twentieth slot. punch1 is not touched, so a count of 1 or 0, or one
            // above 20, changes no image. For example, a count of 3 sets punch3 and punch2.
            case 19:
            case 20:
                punch19.setImageResource(R.drawable.number_icon_19_p);
            case 18:
                punch18.setImageResource(R.drawable.number_icon_18_p);
            case 17:
                punch17.setImageResource(R.drawable.number_icon_17_p);
            case 16:
                punch16.setImageResource(R.drawable.number_icon_16_p);
            case 15:
                punch15.setImageResource(R.drawable.number_icon_15_p);
            case 14:
                punch14.setImageResource(R.drawable.number_icon_14_p);
            case 13:
                punch13.setImageResource(R.drawable.number_icon_13_p);
            case 12:
                punch12.setImageResource(R.drawable.number_icon_12_p);
            case 11:
                punch11.setImageResource(R.drawable.number_icon_11_p);
            case 10:
                punch10.setImageResource(R.drawable.number_icon_10_p);
            case 9:
                punch9.setImageResource(R.drawable.number_icon_09_p);
            case 8:
                punch8.setImageResource(R.drawable.number_icon_08_p);
            case 7:
                punch7.setImageResource(R.drawable.number_icon_07_p);
            case 6:
                punch6.setImageResource(R.drawable.number_icon_06_p);
            case 5:
                punch5.setImageResource(R.drawable.number_icon_05_p);
            case 4:
                punch4.setImageResource(R.drawable.number_icon_04_p);
            case 3:
                punch3.setImageResource(R.drawable.number_icon_03_p);
            case 2:
                punch2.setImageResource(R.drawable.number_icon_02_p);
                break;
            default:
                break;
        }

        // Goals above 10 show the second line with reward2, while goals up to 10 hide it and show
        // reward1; for example, goal 12 shows the second line and goal 8 hides it.
        if(goalInt > 10){

            reward1.setVisibility(View.GONE);
            reward2.setVisibility(View.VISIBLE);
            secondLineLL.setVisibility(View.VISIBLE);
        } else{

            reward1.setVisibility(View.VISIBLE);
            reward2.setVisibility(View.GONE);
            secondLineLL.setVisibility(View.GONE);
        }
    }
}
