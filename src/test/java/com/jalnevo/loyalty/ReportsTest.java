/*
 * Checks the reports screen against check-ins uploaded through the same offline upload call the
 * app uses. Each test fixes `now` once; the check-in times and every expected chart bucket are
 * derived from it in GMT, so data and expectations cannot drift apart. The flow is: sign in,
 * upload, force a live check, open the activity, then read its text fields and, by reflection,
 * each chart's labels and first series.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.communications.BBServerCom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReportsTest extends AppTestBase {
	private static final long DAY = 86400000L;
	/**
	 * Captured once so the uploaded times and the expected buckets use the same reference instant.
	 */
	private final long now = System.currentTimeMillis();

	/**
	 * GMT with the US locale gives English day and month names and day boundaries at UTC midnight,
	 * matching the `floorMod` arithmetic below.
	 */
	private static String gmt(String pattern, long ms) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(ms));
	}

	/** Check-ins the days given ago, uploaded as the offline queue uploads them. */
	private void checkins(String who, int... daysAgo) {
		StringBuilder b = new StringBuilder("[");
		// A comma is added only once the builder holds more than "[". For example, `checkins("x",
		// 0, 2)` yields two objects, one dated now and one 48 hours earlier, each worth one point.
		// `d * DAY` is a long product, so 200 days does not overflow.
		for (int d : daysAgo) b.append(b.length() > 1 ? "," : "").append("{\"cellOrEmail\":\"").append(who)
				.append("\",\"checkinTime\":\"").append(gmt("yyyy-MM-dd HH:mm:ss", now - d * DAY)).append("\",\"clubPointsForCheckin\":\"1\"}");
		Seller s = Seller.getInstance();
		// The upload uses the signed-in seller's id, PUI and lt, so it must follow sign-in.
		new BBServerCom(RuntimeEnvironment.getApplication()).offlineCheckins(s.getSellerId(), s.getSellerPUI(), s.getLt(), b + "]");
	}

	private static String text(ReportsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The chart shown in the container: its x labels and the first series' values. */
	private static List<String> chart(ReportsActivity a, int container) {
		// The chart view is the container's first child; the container is empty until the tab
		// draws it.
		View chart = ((LinearLayout) a.findViewById(container)).getChildAt(0);
		// `mRenderer` and `mDataset` are private chart fields, read by reflection.
		XYMultipleSeriesRenderer r = ReflectionHelpers.getField(chart, "mRenderer");
		XYMultipleSeriesDataset d = ReflectionHelpers.getField(chart, "mDataset");
		List<String> l = new ArrayList<>();
		int i = 0;
		// Each x label is paired, in iteration order, with the y value at the same index of series
		// 0, giving entries such as "Mon=2".
		for (String label : r.getXTextLabels().values()) l.add(label + "=" + (long) d.getSeriesAt(0).getY(i++));
		return l;
	}

	private static List<String> days(String pattern, long[] starts, long[] counts) {
		List<String> l = new ArrayList<>();
		// Builds the expected list in the same "label=count" form as `chart`.
		for (int i = 0; i < starts.length; i++) l.add(gmt(pattern, starts[i]) + "=" + counts[i]);
		return l;
	}

	@Test
	public void highlightsAndChartsComeFromTheRecordedCheckins() {
		signInToMainScreen("shop@example.com", "secret1");
		// The first customer has four check-ins (today, 2, 40 and 200 days ago) and the second has
		// one today: five in all and two customers today.
		checkins("0521111111", 0, 2, 40, 200);
		checkins("0522222222", 0);
		// Runs the live check directly instead of waiting for its schedule, then polls until both
		// customers are counted.
		ServerCheck.getInstance(RuntimeEnvironment.getApplication()).checkServerLive(); // the minutely live check
		waitFor(() -> Seller.getInstance().getIsLiveData(RuntimeEnvironment.getApplication()).getNumberOfUsers() == 2);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportsActivity.class).putExtra("item_id", "8");
		ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class, i).setup().visible().get();
		waitFor(() -> text(a, R.id.rep_punch_total_tv).equals("5"));
		assertEquals("3", text(a, R.id.rep_punch_month_tv));
		assertEquals("2", text(a, R.id.rep_cust_today_tv));
		assertEquals("Free trial", text(a, R.id.rep_prog_name_tv));
		assertEquals("2/50", text(a, R.id.rep_customers_quota_tv));
		assertEquals("20", text(a, R.id.rep_message_balance_tv));

		TabHost tabs = a.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.reports_punches_chart)).getChildCount() > 0);
		// Start of the current UTC day; `floorMod` keeps the remainder non-negative.
		long today = now - Math.floorMod(now, DAY);
		long[] week = new long[7];
		// `week[6]` is today and `week[0]` is six days earlier. In the expectation, index 4 holds
		// the check-in from 2 days ago and index 6 holds today's two.
		for (int k = 0; k < 7; k++) week[k] = today - (6 - k) * DAY;
		assertEquals(days("EEE", week, new long[] {0, 0, 0, 0, 1, 0, 2}), chart(a, R.id.reports_punches_chart));

		((Spinner) a.findViewById(R.id.report_punch_spinner)).setSelection(1);
		waitFor(() -> chart(a, R.id.reports_punches_chart).size() == 13);
		long[] weeks = new long[13], perWeek = new long[13];
		// The last of the 13 weeks starts six days before today, so it covers the same 7 days as
		// the daily chart, and `weeks[0]` starts 84 days before that.
		for (int k = 0; k < 13; k++) weeks[k] = today - 6 * DAY - (12 - k) * 7 * DAY;
		// The last week holds today's two check-ins and the one from 2 days ago.
		perWeek[12] = 3;
		// The 40-day-old check-in falls into whichever week contains it; the 200-day-old one is
		// beyond the 91 days shown.
		for (int k = 0; k < 13; k++) if (now - 40 * DAY >= weeks[k] && now - 40 * DAY < weeks[k] + 7 * DAY) perWeek[k] = 1;
		assertEquals(days("dd/MM", weeks, perWeek), chart(a, R.id.reports_punches_chart));

		((Spinner) a.findViewById(R.id.report_punch_spinner)).setSelection(2);
		waitFor(() -> chart(a, R.id.reports_punches_chart).size() == 12);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
		c.setTimeInMillis(today);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The first day of the month, 11 months back in GMT, is the first of 12 monthly buckets
		// ending with the current month.
		c.add(Calendar.MONTH, -11);
		long[] months = new long[12], perMonth = new long[12];
		for (int k = 0; k < 12; k++) {
			months[k] = c.getTimeInMillis();
			c.add(Calendar.MONTH, 1);
			// `c` already points at the next month's start, so it is the exclusive end of month k.
			// Every check-in, including the 200-day-old one, falls inside the 12 months.
			for (int d : new int[] {0, 0, 2, 40, 200}) if (now - d * DAY >= months[k] && now - d * DAY < c.getTimeInMillis()) perMonth[k]++;
		}
		assertEquals(days("MMM", months, perMonth), chart(a, R.id.reports_punches_chart));

		tabs.setCurrentTab(1);
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.reports_cust_chart)).getChildCount() > 0);
		// In the customer chart only today's bucket is non-zero, with the two customers.
		assertEquals(days("EEE", week, new long[] {0, 0, 0, 0, 0, 0, 2}), chart(a, R.id.reports_cust_chart));

		tabs.setCurrentTab(0);
		// The change-plan link on the first tab must start the billing screen.
		a.findViewById(R.id.rep_change_plan_tv).performClick();
		Intent billing = shadowOf(a).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
	}
}
