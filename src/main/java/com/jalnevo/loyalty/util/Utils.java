package com.jalnevo.loyalty.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.loyalty.BuildConfig;
import com.jalnevo.loyalty.R;
import com.jalnevo.loyalty.SplashActivity;
import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.OfflineActivities;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.components.ColoredAlertDialog;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by all screens. Server times are "yyyy-MM-dd HH:mm:ss" in GMT; local
 * display times are "dd/MM/yyyy HH:mm:ss" in the device time zone.
 */
public class Utils {

	public static final String MAIN_FONT = "fonts/maven_pro_medium.otf";
	public static final String BOLD_FONT = "fonts/maven_pro_bold.otf";

	/**
	 * Both patterns are used with Locale.US so digits stay ASCII whatever the device language.
	 */
	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String LOCAL_TIME = "dd/MM/yyyy HH:mm:ss";

	/** Each input error carries the string shown for it. */
	public enum InputError {
		EMPTY_EMAILPHONE(R.string.input_error_empty_emailphone), PHONE(R.string.checkin_error_invalid_cell),
		EMAIL(R.string.login_error_email), PASSWORD(R.string.login_short_pass),
		PASSWORD_IDENT(R.string.input_error_password_ident), CLIENT_NOT_EXISTS(R.string.input_error_client_not_exists),
		EMPTY_VOUCHER(R.string.input_error_empty_voucher), VOUCHER(R.string.input_error_voucher),
		VOUCHER_ALREADY_USED(R.string.input_error_voucher_already_used),
		VOUCHER_NOT_EXISTS(R.string.input_error_voucher_not_exists), NOT_ENOUGH_POINTS(R.string.input_error_not_enough_points);

		private final int mResId;

		InputError(int resId) {
			mResId = resId;
		}
	}

	/** Context for the helpers that take none (toasts, error strings, keyboard and RTL checks). */
	private static Context sContext;

	public static void setContext(Context c) {
		sContext = c;
	}

	public static String getInputErrorString(InputError e) {
		return sContext.getString(e.mResId);
	}

	public static void toastMessageToUser(String msg) {
		Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
	}

	public static void messageToUser(Context c, String title, String message) {
		messageToUser(c, title, message, null);
	}

	public static void messageToUser(Context c, String title, String message, DialogInterface.OnClickListener onOk) {
		AlertDialog dlg = new ColoredAlertDialog().CreateColoredAlertDialog(c);
		dlg.setTitle(title);
		dlg.setMessage(message);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(android.R.string.ok), onOk);
		dlg.show();
	}

	// ---------------------------------------------------------------- input formatting and checks

	/**
	 * Display form of keypad input. Digits on the check-in screen (cellOrEmail) show as a phone
	 * number "054-123-4567", other digit strings (voucher codes) in groups of four; anything with
	 * letters (an e-mail) is shown as typed. hidden masks every character.
	 */
	public static String arrangeCellOrEmailFormat(boolean cellOrEmail, boolean hidden, String raw) {
		// Every character becomes a bullet, e.g. "1234" shows as "••••".
		if (hidden) return raw.replaceAll(".", "\u2022");
		if (!isNumeric(raw)) return raw;
		StringBuilder sb = new StringBuilder(raw);
		if (cellOrEmail) {
			// The later position is inserted first so it does not shift: "0541234567" →
			// "054123-4567" → "054-123-4567".
			if (raw.length() > 6) sb.insert(6, '-');
			if (raw.length() > 3) sb.insert(3, '-');
		} else {
			// Dashes are inserted right to left from the last multiple of four below the length.
			// 12 digits give dashes at 8 and 4: "1234-5678-9012". Exactly 4 digits get none.
			for (int i = (raw.length() - 1) / 4 * 4; i > 0; i -= 4) sb.insert(i, '-');
		}
		return sb.toString();
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("[0-9]+");
	}

	public static boolean isPhoneNumValid(String s) {
		// An optional leading + and then 9 to 15 digits; spaces and dashes fail.
		return s != null && s.matches("\\+?[0-9]{9,15}");
	}

	public static boolean isEmailValid(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/** At least 4 characters, the minimum the login dialog accepts. */
	public static boolean isPasswordValid(String s) {
		return s != null && s.length() >= 4;
	}

	public static boolean isVoucherValid(String s) {
		return s != null && s.matches("[0-9]{4,12}");
	}

	public static boolean isInteger(float f) {
		// True for 3.0, false for 2.5 and NaN.
		return f == Math.rint(f);
	}

	public static String convertBooleanToYesNo(boolean b) {
		return b ? "yes" : "no";
	}

	public static boolean convertYesNoToBoolean(String s) {
		// null and any text other than "yes" (in any case) give false.
		return "yes".equalsIgnoreCase(s);
	}

	public static int booleanToVisibilityInvisible(boolean visible) {
		return visible ? View.VISIBLE : View.INVISIBLE;
	}

	// ---------------------------------------------------------------- times and chart labels

	private static SimpleDateFormat format(String pattern, boolean gmt, Locale locale) {
		// A new SimpleDateFormat each call, since instances are not thread-safe and must not be
		// shared.
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
		f.setTimeZone(gmt ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
		return f;
	}

	public static String getNowTimeInGMT() {
		return format(SERVER_TIME, true, Locale.US).format(new Date());
	}

	/** Returns null when the date does not match the pattern. */
	public static Date getDateFromGMTString(String date, String pattern) {
		try {
			return format(pattern, true, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** "" when the server time cannot be parsed. */
	public static String convertTimeGMTtoLocal(String gmt) {
		return gmtToLocal(gmt, LOCAL_TIME);
	}

	public static String convertTimeGMTtoLocalNoSec(String gmt) {
		return gmtToLocal(gmt, "dd/MM/yyyy HH:mm");
	}

	private static String gmtToLocal(String gmt, String pattern) {
		Date d = getDateFromGMTString(gmt, SERVER_TIME);
		// An unparsable server time gives "" rather than an exception.
		return d == null ? "" : format(pattern, false, Locale.US).format(d);
	}

	/** Inverse of convertTimeGMTtoLocal; throws on a time it cannot parse (e.g. ""). */
	public static String convertTimeLocalToGMT(String local) throws ParseException {
		// Throws ParseException on any input not in LOCAL_TIME.
		return format(SERVER_TIME, true, Locale.US).format(format(LOCAL_TIME, false, Locale.US).parse(local));
	}

	private static String label(Date d, String pattern) {
		// Chart labels are formatted in GMT, not the device zone, but with the device locale's day
		// and month names.
		return d == null ? "" : format(pattern, true, Locale.getDefault()).format(d);
	}

	public static String getDayOfWeek(Date d) {
		return label(d, "EEE");
	}

	public static String getWeekandMonth(Date d) {
		return label(d, "dd/MM");
	}

	public static String getMonth(Date d) {
		return label(d, "MMM");
	}

	// ---------------------------------------------------------------- logo

	/** Base64 of the bitmap as PNG; setEncodedImageLogo decodes it back. */
	public static String getEncodedImage(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		// NO_WRAP keeps the result on one line; Base64.DEFAULT decoding accepts it.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Decodes a string made by getEncodedImage; null for "". */
	public static Bitmap setEncodedImageLogo(String encoded) {
		if (encoded == null || encoded.isEmpty()) return null;
		// Input that is not Base64 throws IllegalArgumentException; bytes that are not an image
		// decode to null.
		byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	// ---------------------------------------------------------------- fonts and dialog colours

	/** Sets the asset font on every TextView (buttons and edit texts included) under root. */
	public static void overrideFonts(Context c, View root, String fontAssetPath) {
		// Loads the Typeface from assets on every call.
		if (root != null) applyFont(root, Typeface.createFromAsset(c.getAssets(), fontAssetPath));
	}

	private static void applyFont(View v, Typeface tf) {
		// ViewGroup is checked first so containers are walked and never treated as text.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) applyFont(g.getChildAt(i), tf);
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(tf);
		}
	}

	/** Title, message, buttons and any custom view of a shown dialog. */
	public static void overrideFontsToAlertDialog(Context c, AlertDialog dlg, String fontAssetPath) {
		overrideFonts(c, dlg.getWindow().getDecorView(), fontAssetPath);
	}

	/**
	 * Colours the title, its divider and the buttons red. create() builds the dialog's views when
	 * this runs before show(); it does nothing on a dialog already created.
	 */
	public static void changeColorToAlertDialog(AlertDialog dlg) {
		try {
			// create() builds the dialog's views so findViewById and getButton find them before
			// show().
			dlg.create();
			Resources res = dlg.getContext().getResources();
			int color = res.getColor(R.color.red);
			// Framework ids are looked up by name; a missing one leaves that part uncoloured.
			View title = dlg.findViewById(res.getIdentifier("alertTitle", "id", "android"));
			if (title instanceof TextView) ((TextView) title).setTextColor(color);
			View divider = dlg.findViewById(res.getIdentifier("titleDivider", "id", "android"));
			if (divider != null) divider.setBackgroundColor(color);
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				Button btn = dlg.getButton(which);
				if (btn != null) btn.setTextColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void changeColorToAlertDialog(DialogFragment f) {
		// The fragment's dialog must be an AlertDialog; any other type fails the cast.
		changeColorToAlertDialog((AlertDialog) f.getDialog());
	}

	// ---------------------------------------------------------------- window, language, device

	public static void handleLanguage(Activity a) {
		Locale locale = new Locale(Seller.getInstance().getLanguage(a));
		Locale.setDefault(locale);
		// Both the activity's and the application's resources get the locale, so strings match
		// whichever context loads them.
		for (Resources res : new Resources[] {a.getResources(), a.getApplicationContext().getResources()}) {
			Configuration cfg = new Configuration(res.getConfiguration());
			cfg.setLocale(locale);
			res.updateConfiguration(cfg, res.getDisplayMetrics());
		}
	}

	public static boolean isLangRTL() {
		// Needs setContext first.
		return "iw".equals(Seller.getInstance().getLanguage(sContext));
	}

	/** Window flags that must be set before the content view exists. */
	public static void setKioskModeBeforSetContentView(Activity a, boolean kiosk) {
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		if (kiosk)
			a.getWindow().addFlags(flags | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			a.getWindow().clearFlags(flags);
	}

	/** Hides the status and navigation bars (immersive) in kiosk mode and shows them otherwise. */
	public static void setKioskModeAfterSetContentView(Activity a, boolean kiosk) {
		// With IMMERSIVE_STICKY, a swipe shows the bars briefly and they hide again.
		a.getWindow().getDecorView().setSystemUiVisibility(kiosk
				? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				: View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public static void setFullBrightnessScreen(Activity a) {
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		// Applies to this window only, and only while it is shown.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		a.getWindow().setAttributes(lp);
	}

	/** Back to the screens' rule: tablets rotate within landscape, phones within portrait. */
	public static void unFreezOrientation(Activity a) {
		a.setRequestedOrientation(isTablet(a) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public static void hideSoftKeyboard(Activity a) {
		View focus = a.getCurrentFocus();
		if (focus != null)
			((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		// Also keeps the keyboard hidden when the window gets focus again.
		a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static boolean isExternalKeyboardAvailable() {
		Configuration cfg = sContext.getResources().getConfiguration();
		// Requires both a hardware keyboard and that it is not hidden.
		return cfg.keyboard != Configuration.KEYBOARD_NOKEYS && cfg.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/** Screen layout size large or more. */
	public static boolean isTablet(Context c) {
		// Large and xlarge layouts both count as tablets.
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isPhone(Context c) {
		return !isTablet(c);
	}

	public static boolean haveNetworkConnection(Context c) {
		NetworkInfo ni = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public static boolean isIntentAvailable(Context c, Intent intent) {
		return !c.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** The device's own line number, "" when unknown or not permitted. */
	public static String getMyPhoneNum(Context c) {
		try {
			String num = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			// A null line number becomes "".
			return num == null ? "" : num;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getBuildNum(Context c) {
		// The context is not used; the value is fixed at build time.
		return BuildConfig.VERSION_CODE;
	}

	/** The app's heap limit in bytes. */
	public static long getMemory(Context c) {
		return Runtime.getRuntime().maxMemory();
	}

	// ---------------------------------------------------------------- exit and restart

	/** Starts the app again at SplashActivity in a fresh task; stored data is kept. */
	public static void restartApp(Context c) {
		Intent intent = new Intent(c, SplashActivity.class);
		// NEW_TASK with CLEAR_TASK finishes every existing activity, and works from a non-activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		c.startActivity(intent);
	}

	/**
	 * Logout: deletes the seller's stored data (seller, registration, app data, offline queue,
	 * settings), keeps the language, drops the singletons and restarts.
	 */
	public static void restartAppAndDeleteSP(Context c) {
		// Read before the loop, since AppData is cleared too.
		String language = c.getSharedPreferences("AppData", Context.MODE_PRIVATE).getString("language", "");
		for (String name : new String[] {"sellerData", "RegData", "AppData", "offlineData", "Settings"})
			c.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		// An empty language is not written back.
		if (!language.equals("")) Seller.getInstance().saveLanguage(c, language);
		Seller.removeInstance();
		Regi.removeInstance();
		OfflineActivities.removeInstance();
		// The running instance is suspended before it is dropped, so it stops.
		ServerCheck.getInstance(c).suspend();
		ServerCheck.removeInstance();
		BBMediaPlayer.removeInstance();
		// Runs last, so the new start rebuilds the singletons from cleared storage.
		restartApp(c);
	}

	/** SplashActivity's EXIT path ends the process. */
	public static void exitApp(Activity a) {
		Intent intent = new Intent(a, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		a.startActivity(intent);
		a.finish();
	}
}
