/*
 * Runs a five-step registration wizard inside one fragment container, followed by a terms dialog
 * and a finish screen. DisplayFragment is the single place that swaps the step fragment, saves the
 * reached step through the Regi singleton and sets which of the prev, next and finish buttons are
 * enabled. The button listeners and the back key read the current fragment's tag to pick the
 * neighbouring step. Prev, next and finish first require the step's isValid check to pass. On
 * start, the saved phase decides which step is shown, so an interrupted registration resumes where
 * it stopped.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.components.ColoredAlertDialog;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class RegistrationWizardActivity extends Activity {

	private Button prevBtn;
	private Button nextBtn;
	private Button finishBtn;
	
	private LinearLayout ll3But;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_registration_wizard);
		// Keeps the soft keyboard closed when the wizard opens, even if a step starts with an
		// input field focused.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Utils.setFullBrightnessScreen(RegistrationWizardActivity.this);
		Utils.handleLanguage(RegistrationWizardActivity.this);

		//hide "Enable" button
		Button button = (Button)findViewById(R.id.win_enable_btn);
		// INVISIBLE keeps the button's layout space, unlike GONE, so the other buttons do not
		// shift.
		button.setVisibility(View.INVISIBLE);

		// show buttons linear layout
		ll3But = (LinearLayout)findViewById(R.id.wiz_3but_ll);
		ll3But.setVisibility(View.VISIBLE);

		prevBtn = (Button)findViewById(R.id.wiz_prev_btn);
		View.OnClickListener prevClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Assumes the container holds exactly one fragment and that it implements
				// RegWizFragmentInterface; a null or another type would throw here.
				RegWizFragmentInterface rwfi = ((RegWizFragmentInterface)getFragmentManager().findFragmentById(R.id.wiz_frame_container));
				// Going back is also blocked until the current step validates; errors are shown
				// and the screen stays.
				if (!rwfi.isValid()) {
					rwfi.displayErrors();
					return;
				}
				
				String theTag = rwfi.getTheTag();
				// Maps the current tag to the previous step, e.g. on RegWiz3Tag this shows step 2.
				// Step 1 has no branch, and prev is disabled there anyway.
				if (theTag.equals("RegWiz5Tag")) {
					DisplayFragment(4);
				}
				else if (theTag.equals("RegWiz4Tag")) {
					DisplayFragment(3);
				}
				else if (theTag.equals("RegWiz3Tag")) {
					DisplayFragment(2);
				}
				else if (theTag.equals("RegWiz2Tag")) {
					DisplayFragment(1);
				}				
			}
		};

		prevBtn.setOnClickListener(prevClickListener);
		
		nextBtn = (Button)findViewById(R.id.wiz_next_btn);
		View.OnClickListener nextClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				RegWizFragmentInterface rwfi = ((RegWizFragmentInterface)getFragmentManager().findFragmentById(R.id.wiz_frame_container));
				if (!rwfi.isValid()) {
					rwfi.displayErrors();
					return;
				}
				
				String theTag = rwfi.getTheTag();
				// Step 5 has no branch, so next does nothing there; DisplayFragment(5) also
				// disables the button.
				if (theTag.equals("RegWiz1Tag")) {
					DisplayFragment(2);
				}
				else if (theTag.equals("RegWiz2Tag")) {
					DisplayFragment(3);
				}
				else if (theTag.equals("RegWiz3Tag")) {
					DisplayFragment(4);
				}
				else if (theTag.equals("RegWiz4Tag")) {
					DisplayFragment(5);
				}				

			}
		};

		nextBtn.setOnClickListener(nextClickListener);
		
		finishBtn = (Button)findViewById(R.id.wiz_finish_btn);	
		View.OnClickListener finishClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				RegWizFragmentInterface rwfi = ((RegWizFragmentInterface)getFragmentManager().findFragmentById(R.id.wiz_frame_container));
				if (!rwfi.isValid()) {
					rwfi.displayErrors();
					return;
				}

				// Finishing does not advance the saved phase here; 999 only opens the terms
				// dialog, and the phase becomes complete only after a successful save.
				DisplayFragment(999);
			}
		};
		
		finishBtn.setOnClickListener(finishClickListener);
		
		if (savedInstanceState == null) {
			Bundle arguments = (getIntent().getBundleExtra("arguments") == null) ? new Bundle() : null;
		}
		
		// The persisted phase picks the starting step; COMPLETE reopens step 5, and a phase not
		// listed here leaves the container empty.
		Regi regi = Regi.getInstance(RegistrationWizardActivity.this);
		Regi.REGISTRATION_PHASE rp = regi.getRegistrationPhase();
		
		if (rp.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ1)) DisplayFragment(1);
		else if (rp.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ2)) DisplayFragment(2);
		else if (rp.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ3)) DisplayFragment(3);
		else if (rp.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ4)) DisplayFragment(4);
		else if (rp.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ5)) DisplayFragment(5);
		else if (rp.equals(Regi.REGISTRATION_PHASE.REG_PHASE_COMPLETE)) DisplayFragment(5);

	}

	/**
	 * Each step case commits a replace with the tag the listeners compare against, saves the
	 * matching phase and sets the buttons: step 1 disables prev and finish, step 5 disables next,
	 * and steps 2 to 4 enable all three. Finish is therefore available from step 2 on. Values
	 * other than 1 to 5 and 999 do nothing.
	 */
	private void DisplayFragment(int whatScreen) {

		switch (whatScreen) {
			case 1:
				RegWiz1nFragment fragment = new RegWiz1nFragment();
				
				// replace rather than add keeps a single fragment in the container, so
				// findFragmentById returns the current step.
				this.getFragmentManager().beginTransaction()
						.replace(R.id.wiz_frame_container, fragment, "RegWiz1Tag")
						.commit();
				
				// Saving the phase at display time means a restart reopens this step.
				Regi.getInstance(RegistrationWizardActivity.this).saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ1);
				
				prevBtn.setText(getString(R.string.wizard_btn_prev));
				prevBtn.setEnabled(false);
				nextBtn.setText(getString(R.string.wizard_btn_next));
				nextBtn.setEnabled(true);
				finishBtn.setText(getString(R.string.wizard_btn_finish));
				finishBtn.setEnabled(false);
				
				break;

			case 2:
				RegWiz2nFragment fragment2 = new RegWiz2nFragment();
				
				this.getFragmentManager().beginTransaction()
						.replace(R.id.wiz_frame_container, fragment2, "RegWiz2Tag")
						.commit();
				
				Regi.getInstance(RegistrationWizardActivity.this).saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ2);
				
				prevBtn.setText(getString(R.string.wizard_btn_prev));
				prevBtn.setEnabled(true);
				// From step 2 on, next uses the advance label instead of the plain one.
				nextBtn.setText(getString(R.string.wizard_btn_next_advance));
				nextBtn.setEnabled(true);
				finishBtn.setText(getString(R.string.wizard_btn_finish));
				finishBtn.setEnabled(true);
				
				break;

			case 3:
				RegWiz3nFragment fragment3 = new RegWiz3nFragment();
				
				this.getFragmentManager().beginTransaction()
						.replace(R.id.wiz_frame_container, fragment3, "RegWiz3Tag")
						.commit();
				
				Regi.getInstance(RegistrationWizardActivity.this).saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ3);
				
				prevBtn.setText(getString(R.string.wizard_btn_prev));
				prevBtn.setEnabled(true);
				nextBtn.setText(getString(R.string.wizard_btn_next_advance));
				nextBtn.setEnabled(true);
				finishBtn.setText(getString(R.string.wizard_btn_finish));
				finishBtn.setEnabled(true);
				
				break;
				
			case 4:
				RegWiz4nFragment fragment4 = new RegWiz4nFragment();
				
				this.getFragmentManager().beginTransaction()
						.replace(R.id.wiz_frame_container, fragment4, "RegWiz4Tag")
						.commit();
				
				Regi.getInstance(RegistrationWizardActivity.this).saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ4);
				
				prevBtn.setText(getString(R.string.wizard_btn_prev));
				prevBtn.setEnabled(true);
				nextBtn.setText(getString(R.string.wizard_btn_next_advance));
				nextBtn.setEnabled(true);
				finishBtn.setText(getString(R.string.wizard_btn_finish));
				finishBtn.setEnabled(true);
				
				break;
				
			case 5:
				RegWiz5nFragment fragment5 = new RegWiz5nFragment();
				
				this.getFragmentManager().beginTransaction()
						.replace(R.id.wiz_frame_container, fragment5, "RegWiz5Tag")
						.commit();
				
				Regi.getInstance(RegistrationWizardActivity.this).saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ5);
				
				prevBtn.setText(getString(R.string.wizard_btn_prev));
				prevBtn.setEnabled(true);
				nextBtn.setText(getString(R.string.wizard_btn_next_advance));
				nextBtn.setEnabled(false);
				finishBtn.setText(getString(R.string.wizard_btn_finish));
				finishBtn.setEnabled(true);
				
				break;				
			case 999:
				// Shows the terms dialog; nothing changes in the wizard unless the user taps the
				// agree button.
				final AlertDialog myDialog = new ColoredAlertDialog().CreateColoredAlertDialog(RegistrationWizardActivity.this);
				final View dialogView = getLayoutInflater().inflate(R.layout.activity_seller_terms, null);
				myDialog.setView(dialogView);
                myDialog.setTitle(getString(R.string.seller_term_of_use_title));
                // Link handling is set once the dialog is showing, so links in the terms and
                // privacy text views respond to taps.
                myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        TextView terms_tv = (TextView) dialogView.findViewById(R.id.terms_terms_tv);
                        terms_tv.setMovementMethod(LinkMovementMethod.getInstance());
                        TextView privacy_tv = (TextView) dialogView.findViewById(R.id.terms_privacy_tv);
                        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                });
				myDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.seller_terms_i_agree),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The finish fragment reports a status string through its listener; only
						// "saved" completes registration, and any other value returns to step 5.
						RegWizFinishFragment fragment999 = new RegWizFinishFragment();
						fragment999.setMainMessage(getString(R.string.seller_creating_dpc));
						fragment999.setOnFinishListener(new RegWizFinishFragment.OnFinishListener() {
							@Override
							public void onFinishOccured(String status) {
								if (status.equals("saved")) {
									Toast.makeText(RegistrationWizardActivity.this, getString(R.string.seller_dpc_created_successfully), Toast.LENGTH_LONG).show();
									// COMPLETE is written only on success, so a failed or
									// interrupted save leaves the phase at step 5.
									Regi.getInstance(RegistrationWizardActivity.this).saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_COMPLETE);
	                                Intent intent = new Intent(RegistrationWizardActivity.this, MainActivity.class);
	                                // NEW_TASK with CLEAR_TASK drops the wizard from the back
	                                // stack, so back from the main screen does not return here.
	                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                                startActivity(intent);

									
								}
								else {
									//something failed, go back to last page
									DisplayFragment(5);
								}
							}
						});

						// The finish tag makes onBackPressed ignore the back key while this screen
						// is shown.
						RegistrationWizardActivity.this.getFragmentManager().beginTransaction()
								.replace(R.id.wiz_frame_container, fragment999, "RegWizFinishTag")
								.commit();
					
						// All three buttons are disabled while the operation runs; the failure
						// path re-enables them through DisplayFragment(5).
						prevBtn.setText(getString(R.string.wizard_btn_prev));
						prevBtn.setEnabled(false);
						nextBtn.setText(getString(R.string.wizard_btn_next_advance));
						nextBtn.setEnabled(false);
						finishBtn.setText(getString(R.string.wizard_btn_finish));
						finishBtn.setEnabled(false);
						
						// Started after the listener is set and the transaction is committed, so
						// the status callback is already wired when results arrive.
						fragment999.runOperation();
						
					}
				});
				// Only the agree button closes the dialog flow forward; an outside tap cannot
				// dismiss it.
				myDialog.setCanceledOnTouchOutside(false);
				myDialog.show();
				
				
			break;
		}
    }

	@Override
	public void onBackPressed() {
		RegWizFragmentInterface rwfi = ((RegWizFragmentInterface)getFragmentManager().findFragmentById(R.id.wiz_frame_container));
		String theTag = rwfi.getTheTag();
		
		// Back does nothing on the finish screen while its operation runs (the finish listener
		// returns to step 5 on failure); back from step 1 exits the app instead of closing only this screen.
		if (theTag.equals("RegWizFinishTag")) return;
		else if (theTag.equals("RegWiz5Tag")) DisplayFragment(4);
		else if (theTag.equals("RegWiz4Tag")) DisplayFragment(3);
		else if (theTag.equals("RegWiz3Tag")) DisplayFragment(2);
		else if (theTag.equals("RegWiz2Tag")) DisplayFragment(1);
		else if (theTag.equals("RegWiz1Tag")) {
			Utils.exitApp(RegistrationWizardActivity.this);
		}
		
	}


}
