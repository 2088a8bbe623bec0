/*
 * Builds a fixed, static list of seller menu entries once, when the class loads, and exposes it
 * two ways: ITEMS in display order and ITEM_MAP keyed by each entry's id. Every entry ties
 * together a string resource, a plain content key, a SellerSelection value, and a pair of icons
 * for the normal and selected states. Entries are added only through addItem, which is called only
 * from the static block, so both collections start out holding the same entries.
 */
package com.jalnevo.loyalty.Dummy;

import android.content.Context;

import com.jalnevo.loyalty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DummyContent {

	/**
	 * An array of sample (dummy) items.
	 */
	public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

	public static String PhoneEmail = "phoneEmail";
	/**
	 * A map of sample (dummy) items, by ID.
	 */
	public static Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

	private Context context;

	/**
	 * There is one constant per menu entry, and each of the eleven constants is used by exactly
	 * one item in the static block.
	 */
	public enum SellerSelection {
		CLIENT_CARD, FIND_CLIENT, LAST_CLIENTS, SMS, ATT_CUST, DETAILS, SELLER_DATA, REPORTS, BILLING, REFER_MERCHANT, LOGOUT
        };

	static {

		// Insertion order is display order, so the reports entry comes first even though its id is
		// "8". Ids are only lookup keys in ITEM_MAP, not positions.
		addItem(new DummyItem("8", R.string.reports, "reports", SellerSelection.REPORTS, R.drawable.ic_action_graphs, R.drawable.ic_action_graphs_s));
		addItem(new DummyItem("1", R.string.client_card, "client_card", SellerSelection.CLIENT_CARD, R.drawable.ic_action_client_card, R.drawable.ic_action_client_card_s));
		addItem(new DummyItem("2", R.string.client_lookup, "client_lookup", SellerSelection.FIND_CLIENT, R.drawable.ic_action_search, R.drawable.ic_action_search_s));
		addItem(new DummyItem("3", R.string.last_clients, "last_clients", SellerSelection.LAST_CLIENTS, R.drawable.ic_action_recent_cust, R.drawable.ic_action_recent_cust_s));
		addItem(new DummyItem("4", R.string.sms_campaign, "sms_campaign", SellerSelection.SMS, R.drawable.ic_action_campaign, R.drawable.ic_action_campaign_s));
		addItem(new DummyItem("5", R.string.attract_customers, "attract_customers", SellerSelection.ATT_CUST, R.drawable.ic_action_fb, R.drawable.ic_action_fb_s));
		addItem(new DummyItem("6", R.string.settings_exit, "settings_exit", SellerSelection.DETAILS, R.drawable.ic_action_settings, R.drawable.ic_action_settings_s));
		addItem(new DummyItem("7", R.string.seller_data, "seller_data", SellerSelection.SELLER_DATA, R.drawable.ic_action_configurations, R.drawable.ic_action_configurations_s));
		addItem(new DummyItem("9", R.string.billing, "billing", SellerSelection.BILLING, R.drawable.ic_action_billing, R.drawable.ic_action_billing_s));
		addItem(new DummyItem("10", R.string.refer_a_merchant, "refer_a_merchant", SellerSelection.REFER_MERCHANT, R.drawable.ic_action_frwrd, R.drawable.ic_action_frwrd_s));
		addItem(new DummyItem("11", R.string.details_exit_logout, "logout", SellerSelection.LOGOUT, R.drawable.ic_action_exit, R.drawable.ic_action_exit_s));

	}

	/**
	 * Adds the item to the list and the map together. A repeated id would replace the map entry
	 * while the list kept both items.
	 */
	private static void addItem(DummyItem item) {
		ITEMS.add(item);
		ITEM_MAP.put(item.id, item);
	}

	/**
	 * A dummy item representing a piece of content.
	 */
	public static class DummyItem {
		public String id;
		public String content;
		public SellerSelection sellerSelection;
		public int drawableId;
		public int selecteddrawableId;
		public int resourceId;

		/**
		 * The argument order differs from the field order: resourceId comes second, before
		 * content.
		 */
		public DummyItem(String id, int resourceId, String content, SellerSelection sellerSelection, int drawableId, int selecteddrawableId) {
			this.id = id;
			this.content = content;
			this.sellerSelection = sellerSelection;
			this.drawableId = drawableId;
			this.selecteddrawableId = selecteddrawableId;
			this.resourceId = resourceId;
		}

		/**
		 * Returns the content key, not the localized text behind resourceId.
		 */
		@Override
		public String toString() {
			return content;
		}
	}
}
