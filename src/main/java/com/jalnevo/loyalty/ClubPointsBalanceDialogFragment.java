/*
 * Builds and shows a timed popup card that tells a loyalty client their points balance, how far
 * they are from the seller's reward, and whether a reward voucher is on its way. The host sets the
 * client, balance and flags through the setters before showing the dialog. onCreateView then reads
 * them together with the Seller singleton to fill the titles, the message and the punch card,
 * plays a sound, and starts a 20 second countdown that closes the dialog. When the goal is reached
 * and the device reports enough memory, onActivityCreated runs a Konfetti burst. The close button,
 * the countdown's finish and onDismiss all cancel and clear the same timer field.
 */
package com.jalnevo.loyalty;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ClubPointsBalanceDialogFragment extends DialogFragment {
    private boolean mIsNewUser;
    /**
     * Points can step in halves, so this is a float; onCreateView reads it once, so it must be set
     * before the dialog is shown.
     */
    private float userClubPointsBalance;
    private boolean mIsVoucherDlg = false;
    private Client mClientData;

    /**
     * title1 and title2 are bound in onCreateView to either the left-to-right or the right-to-left
     * title pair, so later code can set text without checking the direction again.
     */
    private TextView title1,title2,mUserMessage, closeBtnTV, slogan;

    private View mView;
    private LinearLayout mTitleLTRLL;
    private LinearLayout mTitleRTLLL;

    private ImageView mAnimatedConfettiIV;

    /**
     * Set to true in onCreateView only when the balance reaches the goal outside voucher mode;
     * onActivityCreated, which runs after onCreateView, reads it to decide whether to start the
     * confetti.
     */
    private boolean mStartAnimation;
    /**
     * True when the memory figure passes the threshold in onCreateView; confetti plays only when
     * both this flag and mStartAnimation are true.
     */
    private boolean mDisplayAnim;

    /**
     * Holds the running countdown, or null once it has been cancelled; every place that cancels it
     * also sets it to null, so a second cancel attempt is skipped.
     */
    private MyTimer mMyTimer;

    private KonfettiView mKonfettiView;

    public void setIsNewUser (boolean isNewUser){
        mIsNewUser = isNewUser;
    }


    public double getUserClubPointsBalance() {
        return userClubPointsBalance;
    }

    /**
     * None of these setter values go into fragment arguments or a saved Bundle; they exist only in
     * fields and must be set before the dialog is shown.
     */
    public void setUserClubPointsBalance (float p_userClubPointsBalance){
        this.userClubPointsBalance = p_userClubPointsBalance;
    }

    public void setClientData (Client client) {
        mClientData = client;
    }

    public void setIsVoucherDlg (boolean isVouDlg) {
        mIsVoucherDlg = isVouDlg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already set both flags by the time this runs; for example, a
        // reward-reached balance on a device below the memory threshold plays the tada sound but
        // shows no confetti.
        if (mStartAnimation && mDisplayAnim){
            startAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is reset on every view creation, so a rebuilt view does not reuse an earlier
        // decision to animate.
        mStartAnimation = false;

        long memory = Utils.getMemory(getActivity());
        Log.e("MEM", "memory: " + memory);
        // The threshold is compared against whatever value Utils.getMemory returns; at 100,000,000
        // or below, the confetti is skipped.
        mDisplayAnim = memory > 100000000;

        // This replaces the default handler for every thread in the process, not only for this
        // dialog, and it is set again each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.dialog_popup_card_new, container, false);

        // Setup font for this popup
        Utils.overrideFonts(getActivity(), mView.findViewById(R.id.dialogCardMainFrame), Utils.MAIN_FONT);

        Seller _seller = Seller.getInstance();

        // This asks the host activity, not the dialog window, for landscape orientation that
        // follows the sensor.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mKonfettiView = mView.findViewById(R.id.viewKonfetti);

        mTitleLTRLL = mView.findViewById(R.id.title_ltr_ll);
        mTitleRTLLL = mView.findViewById(R.id.title_rtl_ll);
        // Only one of the two title rows stays visible; the other is GONE so that it takes no
        // space.
        if (Utils.isLangRTL()) {
            mTitleLTRLL.setVisibility(View.GONE);
            mTitleRTLLL.setVisibility(View.VISIBLE);
            title1 = mView.findViewById(R.id.dialogCardTextViewTitleRTL1);
            title2 = mView.findViewById(R.id.dialogCardTextViewTitleRTL2);
        }
        else {
            mTitleLTRLL.setVisibility(View.VISIBLE);
            mTitleRTLLL.setVisibility(View.GONE);
            title1 = mView.findViewById(R.id.dialogCardTextViewTitle1);
            title2 = mView.findViewById(R.id.dialogCardTextViewTitle2);
        }

        mUserMessage = mView.findViewById(R.id.dialogCardUserMessageTextView);
        slogan = mView.findViewById(R.id.dialogCardSlogan);

        closeBtnTV = mView.findViewById(R.id.dialogCardBtnCloseTV);

        // The countdown is cancelled before dismiss so that it cannot tick into the close label
        // after the dialog has gone.
        ImageButton imageButton = mView.findViewById(R.id.dialogCardBtnClose);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mMyTimer != null){
                    mMyTimer.cancel();
                    mMyTimer = null;
                }

                dismiss();
            }
        });

        Utils.overrideFonts(getActivity(), mView,Utils.MAIN_FONT);

        String rewardSlogan = _seller.getRewardSlogan();
        slogan.setText(rewardSlogan);

        // Four cases combine new or returning client with named or unnamed client; an empty name
        // clears title1, and the seller name fills title2's format string in every case.
        if (mIsNewUser){
            if (mClientData != null  &&  !mClientData.getName().equals("")){
                title1.setText(mClientData.getName());
                title2.setText(String.format(getString(R.string.points_bal_dlg1_welcome_w_name), _seller.getSellerName()));
            } else {
                title1.setText("");
                title2.setText(String.format(getString(R.string.points_bal_dlg1_welcome), _seller.getSellerName()));
            }
        } else {
            if (mClientData != null  &&  !mClientData.getName().equals("")){
                title1.setText(mClientData.getName());
                title2.setText(String.format(getString(R.string.points_bal_dlg1_welcome_back_w_name), _seller.getSellerName()));
            } else {
                title1.setText("");
                title2.setText(String.format(getString(R.string.points_bal_dlg1_welcome_back), _seller.getSellerName()));
            }
        }

        boolean showingHalf = false;
        String userMessage_1;

        // The balance may hold half points
        int balInteger = (int)userClubPointsBalance;
        // The cast truncates, so a balance of 7.5 gives balInteger 7, and because they differ the
        // half format receives the float 7.5; a balance of 7.0 uses the whole-number format with
        // 7.
        if (userClubPointsBalance != balInteger)
            showingHalf = true;

        // 1-st message about points
        if (userClubPointsBalance != 1){
            if (showingHalf){
                userMessage_1 = String.format(getString(R.string.you_now_have_x_points_half), userClubPointsBalance);
            } else {
                userMessage_1 = String.format(getString(R.string.you_now_have_x_points), balInteger);
            }
        } else {
            userMessage_1 = getString(R.string.you_now_have_a_point);
        }


        // 2-nd Message about reward when the customer has enough or not enough points yet
        String userMessage_2;

        // Reward text
        String reward = _seller.getRewaredForReachingClubPointsGoalLowerCase();
        // Reaching the goal or going past it counts as entitled; a balance of 12 against a goal of
        // 10 still takes this branch.
        if (userClubPointsBalance >= _seller.getClubPointsGoalToReveiveRewared()) {
            userMessage_2 = getString(R.string.you_are_already_entitle_to_recieve) + " " + reward;

            // The voucher note is added only when the host has called setIsRewardVoucherSend with
            // true; any media other than exactly "email", including the empty default, selects the
            // SMS text.
            if (mIsRewardVoucherSend) {
                if (mRewardVoucherSendMedia.equals("email")) {
                    userMessage_2 += "\n" + getString(R.string.sending_you_voucher_mail);
                }
                else {
                    userMessage_2 += "\n" + getString(R.string.sending_you_voucher_sms);
                }
            }

            // Both arguments are the goal, so the card is drawn fully punched and does not show a
            // surplus above the goal.
            createCard(_seller.getClubPointsGoalToReveiveRewared(), _seller.getClubPointsGoalToReveiveRewared());
        }
        else {
            createCard(_seller.getClubPointsGoalToReveiveRewared(), userClubPointsBalance);
            // The number of points still needed is the goal minus the balance; for example, a goal
            // of 10 and a balance of 7.5 gives 2.5, which truncates to 2 in fGoalForReward.
            double goalForReward = _seller.getClubPointsGoalToReveiveRewared() - userClubPointsBalance;
            int fGoalForReward = (int) goalForReward;

            if (goalForReward > 1){
                // need to check if goalForReward is int or double for string formating
                if (fGoalForReward == goalForReward){
                    userMessage_2 = String.format(getString(R.string.points_to_recieve_reward), String.valueOf(fGoalForReward), reward);
                } else {
                    // A remainder that is not whole is written as the whole part followed by ".5",
                    // so 2.5 becomes "2" + ".5"; this relies on balances stepping in halves.
                    userMessage_2 = String.format(getString(R.string.points_to_recieve_reward), String.valueOf(fGoalForReward)+".5" , reward);
                }
            } else {
                // A remainder of 1 or less, such as 1 or 0.5, falls to the singular "one point"
                // text.
                userMessage_2 = String.format(getString(R.string.point_one_to_recieve_reward), reward);
            }
        }

        // Voucher mode replaces the whole balance message with the voucher text and plays the
        // voucher sound; it never sets mStartAnimation, so no confetti runs.
        if (mIsVoucherDlg) {
            String voTitle = getString(R.string.voucher_dlg_title);
            String voBody = getString(R.string.voucher_dlg_body);
            voBody = String.format(voBody, Seller.getInstance().getRewaredForReachingClubPointsGoalLowerCase());

            String voucherTitle = voTitle + ", " + voBody;
            mUserMessage.setText(voucherTitle);

            BBMediaPlayer.getInstance(getActivity().getApplicationContext()).playVoucher();
        }
        else {
            mUserMessage.setText(userMessage_1 + ",  " + userMessage_2);

            // Outside voucher mode, this repeats the goal test from above to choose between the
            // tada sound with confetti and the punch sound.
            if (userClubPointsBalance >= _seller.getClubPointsGoalToReveiveRewared()) {

                BBMediaPlayer.getInstance(getActivity().getApplicationContext()).playTada();
                mStartAnimation = true;
            } else {
                BBMediaPlayer.getInstance(getActivity().getApplicationContext()).playPunch();
            }
        }

        // The countdown lasts 20,000 ms and ticks every 1,000 ms, writing the seconds left onto
        // the close label and dismissing the dialog when it finishes.
        mMyTimer = new MyTimer(20000, 1000, closeBtnTV);
        mMyTimer.start();

        return mView;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before content is added to the dialog, and
        // DialogFragment attaches the view from onCreateView only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        // With FLAG_NOT_FOCUSABLE, the dialog window does not take key input focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Back or an outside touch closes the dialog too: the countdown ends with it.
        if (mMyTimer != null){
            mMyTimer.cancel();
            mMyTimer = null;
        }
        // Because the close button has already set the field to null before calling dismiss, this
        // cancel is skipped on that path.
        super.onDismiss(dialog);
    }

    /**
     * This is a non-static inner class, so its callbacks use the enclosing fragment's dismiss and
     * getString.
     */
    public class MyTimer extends CountDownTimer{
        private TextView mBloseButtonTV;

        public MyTimer(long millisInFuture, long countDownInterval, TextView bloseButtonTV) {
            super(millisInFuture, countDownInterval);
            this.mBloseButtonTV = bloseButtonTV;
        }

        @Override
        public void onFinish() {
            try {
                // Exceptions are printed and not thrown, so a finish or tick that arrives after
                // the fragment has left its activity, where getString or dismiss can fail, does
                // not crash the timer callback.
                dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // The division is between longs and truncates, so 19,500 ms left shows 19, and the
                // last tick before finishing can show 0.
                long displayedSeconds = Math.round((millisUntilFinished / 1000));
                String txt = getString(R.string.OK);
                mBloseButtonTV.setText(txt + " (" +  String.valueOf(displayedSeconds) + ")");
                mBloseButtonTV.invalidate();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The card has up to 19 punch views plus two rows of stub views; maxInt sets how many punches
     * are shown, and the whole part of currPunchInt sets how many are drawn punched.
     */
    private void createCard(float maxInt, float currPunchInt){
        // Get all punches views
        ImageView p1 = mView.findViewById(R.id.punch_1_iv);
        ImageView p2 = mView.findViewById(R.id.punch_2_iv);
        ImageView p3 = mView.findViewById(R.id.punch_3_iv);
        ImageView p4 = mView.findViewById(R.id.punch_4_iv);
        ImageView p5 = mView.findViewById(R.id.punch_5_iv);
        ImageView p6 = mView.findViewById(R.id.punch_6_iv);
        ImageView p7 = mView.findViewById(R.id.punch_7_iv);
        ImageView p8 = mView.findViewById(R.id.punch_8_iv);
        ImageView p9 = mView.findViewById(R.id.punch_9_iv);
        ImageView p10 = mView.findViewById(R.id.punch_10_iv);
        ImageView p11 = mView.findViewById(R.id.punch_11_iv);
        ImageView p12 = mView.findViewById(R.id.punch_12_iv);
        ImageView p13 = mView.findViewById(R.id.punch_13_iv);
        ImageView p14 = mView.findViewById(R.id.punch_14_iv);
        ImageView p15 = mView.findViewById(R.id.punch_15_iv);
        ImageView p16 = mView.findViewById(R.id.punch_16_iv);
        ImageView p17 = mView.findViewById(R.id.punch_17_iv);
        ImageView p18 = mView.findViewById(R.id.punch_18_iv);
        ImageView p19 = mView.findViewById(R.id.punch_19_iv);

        // Get all punch stubs view
        ImageView pstubx1 = mView.findViewById(R.id.punch_stubx1_iv);
        ImageView pstubx2 = mView.findViewById(R.id.punch_stubx2_iv);
        ImageView pstubx3 = mView.findViewById(R.id.punch_stubx3_iv);
        ImageView pstubx4 = mView.findViewById(R.id.punch_stubx4_iv);
        ImageView pstubx5 = mView.findViewById(R.id.punch_stubx5_iv);
        ImageView pstubx6 = mView.findViewById(R.id.punch_stubx6_iv);
        ImageView pstubx7 = mView.findViewById(R.id.punch_stubx7_iv);
        ImageView pstubx8 = mView.findViewById(R.id.punch_stubx8_iv);

        ImageView pstub1 = mView.findViewById(R.id.punch_stub1_iv);
        ImageView pstub2 = mView.findViewById(R.id.punch_stub2_iv);
        ImageView pstub3 = mView.findViewById(R.id.punch_stub3_iv);
        ImageView pstub4 = mView.findViewById(R.id.punch_stub4_iv);
        ImageView pstub5 = mView.findViewById(R.id.punch_stub5_iv);
        ImageView pstub6 = mView.findViewById(R.id.punch_stub6_iv);
        ImageView pstub7 = mView.findViewById(R.id.punch_stub7_iv);
        ImageView pstub8 = mView.findViewById(R.id.punch_stub8_iv);

        // Reward container
        ImageView ivReward_1 = mView.findViewById(R.id.reward_1_iv);
        ImageView ivReward_2 = mView.findViewById(R.id.reward_2_iv);

        LinearLayout itsSecondLine = mView.findViewById(R.id.second_line_ll);

        // Get mixed logic values
        int punchInt = (int) currPunchInt;
        int d1 = punchInt > currPunchInt ? 1 : punchInt - currPunchInt == 0 ? 0 : -1;

        // The goal is truncated to a whole number of punches before the hide switch; a goal of 10
        // falls from case 10 through case 18, which hides p11 to p19 and pstub8 to pstub1. Goals
        // below 2 or above 18 match no case, so nothing is hidden.
        int maxIntVal = (int) maxInt;
        int d2 = maxIntVal < currPunchInt ? -1: maxIntVal - currPunchInt == 0 ? 0 : 1;

        // Hide all punches beyond the goal, falling through to the last one
        switch (maxIntVal){
            case 2:
                p3.setVisibility(View.GONE);
                // Stubs are made INVISIBLE rather than GONE, so they keep their layout space while
                // the punches are removed entirely.
                pstubx8.setVisibility(View.INVISIBLE);
            case 3:
                p4.setVisibility(View.GONE);
                pstubx7.setVisibility(View.INVISIBLE);
            case 4:
                p5.setVisibility(View.GONE);
                pstubx6.setVisibility(View.INVISIBLE);
            case 5:
                p6.setVisibility(View.GONE);
                pstubx5.setVisibility(View.INVISIBLE);
            case 6:
                p7.setVisibility(View.GONE);
                pstubx4.setVisibility(View.INVISIBLE);
            case 7:
                p8.setVisibility(View.GONE);
                pstubx3.setVisibility(View.INVISIBLE);
            case 8:
                p9.setVisibility(View.GONE);
                pstubx2.setVisibility(View.INVISIBLE);
            case 9:
                p10.setVisibility(View.GONE);
                pstubx1.setVisibility(View.INVISIBLE);
            case 10:
                // Case 10 hides a punch but no stub; this is where the hiding passes from the
                // pstubx row to the pstub row.
                p11.setVisibility(View.GONE);
            case 11:
                p12.setVisibility(View.GONE);
                pstub8.setVisibility(View.INVISIBLE);
            case 12:
                p13.setVisibility(View.GONE);
                pstub7.setVisibility(View.INVISIBLE);
            case 13:
                p14.setVisibility(View.GONE);
                pstub6.setVisibility(View.INVISIBLE);
            case 14:
                p15.setVisibility(View.GONE);
                pstub5.setVisibility(View.INVISIBLE);
            case 15:
                p16.setVisibility(View.GONE);
                pstub4.setVisibility(View.INVISIBLE);
            case 16:
                p17.setVisibility(View.GONE);
                pstub3.setVisibility(View.INVISIBLE);
            case 17:
                p18.setVisibility(View.GONE);
                pstub2.setVisibility(View.INVISIBLE);
            case 18:
                p19.setVisibility(View.GONE);
                pstub1.setVisibility(View.INVISIBLE);
                break;
        }

        // Draw all touched punches, according to their value
        switch (punchInt){
            // The balance is truncated here too, so 7.5 punches p2 through p7. A value of 20 draws
            // the same as 19, and 0 or anything above 20 matches no case and changes no images.
            case 20:
            case 19:
                p19.setImageResource(R.drawable.number_icon_19_p);
            case 18:
                p18.setImageResource(R.drawable.number_icon_18_p);
            case 17:
                p17.setImageResource(R.drawable.number_icon_17_p);
            case 16:
                p16.setImageResource(R.drawable.number_icon_16_p);
            case 15:
                p15.setImageResource(R.drawable.number_icon_15_p);
            case 14:
                p14.setImageResource(R.drawable.number_icon_14_p);
            case 13:
                p13.setImageResource(R.drawable.number_icon_13_p);
            case 12:
                p12.setImageResource(R.drawable.number_icon_12_p);
            case 11:
                p11.setImageResource(R.drawable.number_icon_11_p);
            case 10:
                p10.setImageResource(R.drawable.number_icon_10_p);
            case 9:
                p9.setImageResource(R.drawable.number_icon_09_p);
            case 8:
                p8.setImageResource(R.drawable.number_icon_08_p);
            case 7:
                p7.setImageResource(R.drawable.number_icon_07_p);
            case 6:
                p6.setImageResource(R.drawable.number_icon_06_p);
            case 5:
                p5.setImageResource(R.drawable.number_icon_05_p);
            case 4:
                p4.setImageResource(R.drawable.number_icon_04_p);
            case 3:
                p3.setImageResource(R.drawable.number_icon_03_p);
            case 2:
                p2.setImageResource(R.drawable.number_icon_02_p);
            case 1:
                // Already selected and drawn
        }

        // Goals above 10 use the two-row card with the second reward icon; goals of 10 or less
        // keep a single row with the first reward icon.
        if (maxIntVal > 10){
            // Show 2 gifts line
            ivReward_1.setVisibility(View.GONE);
            ivReward_2.setVisibility(View.VISIBLE);
            itsSecondLine.setVisibility(View.VISIBLE);
        } else {
            // Show one gift line
            ivReward_1.setVisibility(View.VISIBLE);
            ivReward_2.setVisibility(View.GONE);
            itsSecondLine.setVisibility(View.GONE);
        }

    }
    
    /**
     * These are read in onCreateView's reward-reached branch, so setIsRewardVoucherSend must be
     * called before the dialog is shown; with the defaults, no voucher note is added.
     */
    private boolean mIsRewardVoucherSend = false;
    private String mRewardVoucherSendMedia = "";
    // Whether a reward voucher was sent and through which media ("email" or otherwise SMS)
    public void setIsRewardVoucherSend(boolean rewardSent, String sendVoucherMedia){
        mIsRewardVoucherSend = rewardSent;
        mRewardVoucherSendMedia = sendVoucherMedia;
    }


    /**
     * This is called from onActivityCreated only when both mStartAnimation and mDisplayAnim are
     * true.
     */
    private void startAnimation(){
        Log.e("ANIM", "startAnimation");

        // Posting the work delays it until the view has been laid out, so getHeight returns the
        // measured height and not 0.
        mKonfettiView.post(new Runnable() {
            @Override
            public void run() {
                // The particles start from the view's bottom-left point, at X and Y plus the
                // height. They stream at 100 per second for 5,000 ms in directions from -90 to 0
                // degrees, and each one lives for 5,000 ms and fades out.
                mKonfettiView.build().addColors(Color.RED, Color.YELLOW, Color.GREEN, Color.MAGENTA)
                        .setDirection(-90, 0.0).setSpeed(1f, 10f).setFadeOutEnabled(true).
                        setTimeToLive(5000).addShapes(Shape.RECT, Shape.CIRCLE)
                        .addSizes(new Size(12, 5f)).setPosition(mKonfettiView.getX(), mKonfettiView.getY() + mKonfettiView.getHeight())
                        .streamFor(100, 5000L);
            }
        });
    }

    private void stopAnimation() {
        final AnimationDrawable mAnimDrawable = (AnimationDrawable) mAnimatedConfettiIV.getBackground();
        mAnimDrawable.stop();
        mAnimatedConfettiIV.setVisibility(View.GONE);
    }

    private void showQRCustDlgScreen() {
        UserImageDialogFragment dlg = new UserImageDialogFragment();
        dlg.setTheTitle(getString(R.string.customer_qr_title));
        dlg.setTheMessage(getString(R.string.customer_qr_body));
        dlg.setCancelable(false);
        dlg.setTimer(true, 10);
        dlg.setImageDrawable(getResources().getDrawable(R.drawable.customer_app_qr_trans));
        dlg.setOnOKListener(new UserImageDialogFragment.OnOKListener() {
            @Override
            public void onOKPressed() {

            }
        });

        dlg.show(getActivity().getFragmentManager(),"tag");
    }
}
