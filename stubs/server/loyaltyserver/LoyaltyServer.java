// Stands in for the loyalty backend (https://api.loyalty-server.example/ and api.loyalty-backend.example, API/bbLoyalty/*.php): in-memory records.
package loyaltyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class LoyaltyServer {
	static final long MIN = 60000L, DAY = 86400000L;
	// programs: program_id, name, google_sku, number_of_punches, max_users, price, is_free_trial, marketing, analytics, length in days
	static final Object[][] PROGRAMS = {
		{1, "Free trial", "loyalty_free_trial", 500, 50, "0", "yes", "yes", "yes", 30},
		{2, "Basic", "loyalty_basic_monthly", 2000, 200, "9.90", "no", "no", "yes", 31},
		{3, "Pro", "loyalty_pro_monthly", 10000, 1000, "19.90", "no", "yes", "yes", 31},
		{4, "Premium", "loyalty_premium_monthly", 100000, 10000, "39.90", "no", "yes", "yes", 31}};
	// SMS packs: pack_id, name, google_sku, num_credits, price
	static final Object[][] PACKS = {
		{1, "SMS 100", "sms_pack_100", 100, "5.00"}, {2, "SMS 250", "sms_pack_250", 250, "11.00"},
		{3, "SMS 500", "sms_pack_500", 500, "20.00"}, {4, "SMS 1000", "sms_pack_1000", 1000, "35.00"},
		{5, "SMS 2500", "sms_pack_2500", 2500, "80.00"}, {6, "SMS 5000", "sms_pack_5000", 5000, "150.00"}};
	static final int TRIAL_SMS = 20;

	private final HttpServer http;
	private final Random rnd = new Random();
	private final List<Map<String, Object>> sellers = new ArrayList<>(), clients = new ArrayList<>(), coupons = new ArrayList<>(),
			activities = new ArrayList<>(), exceptions = new ArrayList<>(), purchases = new ArrayList<>(), campaigns = new ArrayList<>();
	private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
	private final Set<String> offlineSeen = new HashSet<>();
	private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
	private int nextSeller = 1, nextClient = 1, nextActivity = 1;
	private long clockOffset;

	private LoyaltyServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "loyalty-server"); t.setDaemon(true); return t; }));
		http.start();
	}

	public static LoyaltyServer start(int port) {
		try { return new LoyaltyServer(port); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
	}
	public int port() { return http.getAddress().getPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
	public void stop() { http.stop(0); }

	public static void main(String[] args) throws Exception {
		LoyaltyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println(s.baseUrl());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---- accessors for tests (live records) ----
	public List<String> outbox() { return outbox; }
	public synchronized Map<String, Object> seller(String email) { for (Map<String, Object> s : sellers) if (email.equalsIgnoreCase(str(s, "email"))) return s; return null; }
	public synchronized Map<String, Object> seller(int id) { for (Map<String, Object> s : sellers) if (num(s, "id") == id) return s; return null; }
	public synchronized Map<String, Object> client(int sellerId, String cellOrEmail) { return findClient(sellerId, cellOrEmail); }
	public synchronized List<Map<String, Object>> clients(int sellerId) { return of(clients, sellerId); }
	public synchronized List<Map<String, Object>> coupons(int sellerId) { return of(coupons, sellerId); }
	public synchronized List<Map<String, Object>> activities(int sellerId) { return of(activities, sellerId); }
	public synchronized List<Map<String, Object>> campaigns(int sellerId) { return of(campaigns, sellerId); }
	public synchronized List<Map<String, Object>> exceptions() { return new ArrayList<>(exceptions); }
	public synchronized List<Map<String, Object>> purchases() { return new ArrayList<>(purchases); }
	/** Moves the server's clock by ms (e.g. past the end of the free trial). */
	public synchronized void setClockOffset(long ms) { clockOffset = ms; }
	/** A confirmed seller on the free trial, as regPhase1 + regPhase2 make it. */
	public synchronized Map<String, Object> addSeller(String email, String password) {
		Map<String, Object> s = newSeller(email, "", password);
		confirm(s, "");
		return s;
	}
	/** A customer of the seller, registered as a first check-in would (cellOrEmail: digits or an e-mail). */
	public synchronized Map<String, Object> addClient(int sellerId, String cellOrEmail, double balance) {
		Map<String, Object> c = newClient(seller(sellerId), cellOrEmail.contains("@") ? null : cellOrEmail, cellOrEmail.contains("@") ? cellOrEmail : null);
		c.put("balance", balance);
		return c;
	}
	/** A reward coupon for the customer, valid as the seller's settings say; its "couponToken" is the code. */
	public synchronized Map<String, Object> addCoupon(int sellerId, String userId) { return issueCoupon(seller(sellerId), clientById(sellerId, userId)); }

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (ex.getRequestMethod().equals("GET") && files.containsKey(path)) {
				send(ex, 200, "image/png", files.get(path));
				return;
			}
			String name = path.startsWith("/API/bbLoyalty/") && path.endsWith(".php") ? path.substring(15, path.length() - 4) : "";
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, Object> reply;
			synchronized (this) {
				Map<String, String> p = ct != null && ct.startsWith("multipart/") ? multipart(body, ct) : form(new String(body, StandardCharsets.UTF_8));
				reply = dispatch(name, p);
			}
			send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", json(reply == null ? msg("unknown_endpoint") : reply).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(msg("error")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
		return o.toByteArray();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** Text parts go in as strings; a file part goes in under its name as ISO-8859-1 text of its bytes. */
	private static Map<String, String> multipart(byte[] body, String ct) {
		Map<String, String> m = new HashMap<>();
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			int n = head.indexOf("name=\"");
			if (n < 0) continue;
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			m.put(name, head.contains("filename=") ? data : new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---- endpoints ----
	private Map<String, Object> dispatch(String name, Map<String, String> p) {
		switch (name) {
			case "regPhase1": return regPhase1(p);
			case "regPhase2": return regPhase2(p);
			case "loginSeller": return login(p);
			case "sellerForgotPassword": return forgotPassword(p);
		}
		Map<String, Object> s = seller(intOf(p.get("sellerId")));
		boolean ok = s != null && Boolean.TRUE.equals(s.get("confirmed")) && str(s, "token").equals(p.get("token"))
				&& (name.equals("userLookup") || String.valueOf(s.get("pui")).equals(p.get("pui")));
		if (name.equals("checkIfSellerTokenIsValid")) return msg(ok ? "token_is_valid" : "token_is_not_valid");
		if (!ok) return name.isEmpty() ? null : msg("token_is_not_valid");
		switch (name) {
			case "isLive": return isLive(s);
			case "getPuchCardPrograms": return programs();
			case "getPuchCardSmsPackages": return packs();
			case "getSellerData": return sellerData(s);
			case "updateSeller": return updateSeller(s, p);
			case "uploadLogo": return uploadLogo(s, p);
			case "updateSellerPin": return setPin(s, p.get("pin"));
			case "updateSellerShortPass": return setPin(s, p.get("seller_short_pass"));
			case "sellerForgotPIN":
				out("EMAIL to " + s.get("email") + ": Your seller PIN is " + s.get("shortCode"));
				return msg("success");
			case "checkin": return checkin(s, p);
			case "offlineCheckins": return offlineCheckins(s, p);
			case "useCoupon": return useCoupon(s, p.get("couponToken"));
			case "getUserData": case "userLookup": return getUserData(s, p);
			case "getUserSearch": return userSearch(s, p.getOrDefault("cellOrEmailOrName", ""));
			case "updateUser": return updateUser(s, p);
			case "deleteUser": return deleteUser(s, p.get("userId"));
			case "updateUserClubPoints": return updateClubPoints(s, p);
			case "useUserReward": return useUserReward(s, p.get("userId"));
			case "updateUserCampaignSend": return campaignSend(s, p);
			case "getUserActivities": return userActivities(s, p);
			case "sendUserBalanceMessage": return balanceMessage(s, p.get("userId"));
			case "getBulkMessageStatistics": return bulk(s, p, false);
			case "sendBulkMessage": return bulk(s, p, true);
			case "setClientException": return clientException(s, p);
			case "reportPlayStorePurchase": return purchase(s, p);
			case "getSellerStatsHighlights": return highlights(s);
			case "getSellerStatsData": return statsData(s, p);
		}
		return null;
	}

	private Map<String, Object> regPhase1(Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim();
		Map<String, Object> s = seller(email);
		if (email.isEmpty()) return msg("error");
		if (s != null && Boolean.TRUE.equals(s.get("confirmed"))) return msg("error_email_exists");
		if (s == null) s = newSeller(email, p.get("cellNum"), p.getOrDefault("password", ""));
		else { s.put("cellNum", p.getOrDefault("cellNum", "")); s.put("password", p.getOrDefault("password", "")); s.put("code", digits(5)); }
		out("EMAIL to " + email + ": Your confirmation code is " + s.get("code"));
		if (!str(s, "cellNum").isEmpty()) out("SMS to " + s.get("cellNum") + ": Your confirmation code is " + s.get("code"));
		return msg("saved");
	}

	private Map<String, Object> regPhase2(Map<String, String> p) {
		Map<String, Object> s = seller(p.getOrDefault("email", "").trim());
		if (s == null || !str(s, "code").equals(p.getOrDefault("code", "").trim())) return msg("token_not_found");
		if (!Boolean.TRUE.equals(s.get("confirmed"))) confirm(s, p.getOrDefault("referralInfo", ""));
		Map<String, Object> r = msg("saved");
		r.put("seller_short_pass", s.get("shortCode"));
		r.put("lt", s.get("token"));
		r.put("si", s.get("id"));
		r.put("pui", s.get("pui"));
		return r;
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> s = seller(p.getOrDefault("sellerEmail", "").trim());
		if (s == null || !Boolean.TRUE.equals(s.get("confirmed")) || !str(s, "password").equals(p.get("sellerPass"))) return msg("wrong_credentials");
		Map<String, Object> r = msg("logInComplete");
		r.put("si", s.get("id"));
		r.put("pui", s.get("pui"));
		r.put("sellerName", name(s));
		r.put("clubPointsForCheckin", dbl(s, "pointsForCheckin"));
		r.put("clubPointsGoalToReveiveRewared", dbl(s, "pointsGoal"));
		r.put("rewaredForReachingClubPointsGoal", s.get("rewardForGoal"));
		r.put("sellerShortPassword", s.get("shortCode"));
		r.put("lt", s.get("token"));
		r.put("posUserName", "");
		r.put("rewardSlogan", s.get("rewardSlogan"));
		r.put("rewardSloganRemark", s.get("rewardSloganRemark"));
		r.put("isLoyaltyLockMode", s.get("lockMode"));
		r.put("logoUrl", s.get("logoUrl"));
		return r;
	}

	private Map<String, Object> forgotPassword(Map<String, String> p) {
		Map<String, Object> s = seller(p.getOrDefault("email", "").trim());
		if (s == null || !Boolean.TRUE.equals(s.get("confirmed"))) return msg("error");
		s.put("password", digits(8));
		s.put("pui", num(s, "pui") + 1);
		s.put("token", token());
		out("EMAIL to " + s.get("email") + ": Your new password is " + s.get("password"));
		return msg("success");
	}

	private Map<String, Object> isLive(Map<String, Object> s) {
		Object[] prog = program(s);
		boolean trial = "yes".equals(prog[6]), expired = expired(s);
		int punches = 0;
		Calendar c = cal(now());
		c.set(Calendar.DAY_OF_MONTH, 1);
		long monthStart = dayStart(c.getTimeInMillis());
		for (Map<String, Object> a : of(activities, num(s, "id"))) if ("checkin".equals(a.get("activityType")) && lng(a, "createdMs") >= monthStart) punches++;
		Map<String, Object> r = msg("yes");
		r.put("enable_marketing_campaign", prog[7]);
		r.put("enable_analytics", prog[8]);
		r.put("free_programe_expired", yn(trial && expired));
		r.put("is_programe_expired", yn(!trial && expired));
		r.put("punch_balance_exhausted", yn(punches >= (int) prog[3]));
		r.put("seller_program_id", prog[0]);
		r.put("seller_status", expired ? "expired" : trial ? "trial" : "active");
		r.put("punch_balance_this_month", punches);
		r.put("number_of_punches_allowed", prog[3]);
		r.put("messages_balance", s.get("smsBalance"));
		r.put("number_of_users", of(clients, num(s, "id")).size());
		r.put("max_users", prog[4]);
		r.put("is_show_free_pop", yn(trial && expired));
		return r;
	}

	private Map<String, Object> programs() {
		List<Object> l = new ArrayList<>();
		for (Object[] p : PROGRAMS) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("program_id", p[0]); m.put("name", p[1]); m.put("google_sku", p[2]); m.put("number_of_punches", p[3]);
			m.put("max_users", p[4]); m.put("price", p[5]); m.put("price_currency", "USD"); m.put("price_currency_desc", "$");
			m.put("is_free_trial", p[6]); m.put("desc", p[1] + ": up to " + p[4] + " customers, " + p[9] + " days");
			m.put("enable_marketing_campaign", p[7]); m.put("enable_analytics", p[8]);
			l.add(m);
		}
		Map<String, Object> r = msg("success");
		r.put("programs_data", l);
		return r;
	}

	private Map<String, Object> packs() {
		List<Object> l = new ArrayList<>();
		for (Object[] p : PACKS) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("pack_id", p[0]); m.put("name", p[1]); m.put("google_sku", p[2]); m.put("num_credits", p[3]);
			m.put("price", p[4]); m.put("price_currency", "USD"); m.put("price_currency_desc", "$");
			m.put("price_per_credit", String.format(Locale.US, "%.3f", Double.parseDouble((String) p[4]) / (int) p[3]));
			l.add(m);
		}
		Map<String, Object> r = msg("success");
		r.put("sms_packages_data", l);
		return r;
	}

	static final String[] PROFILE = {"businessName", "businessAddress1", "businessAddress2", "businessPhone", "businessState", "businessCity",
		"businessZipCode", "businessCountryCode", "businessDescriptionShort", "businessDescriptionLong", "pointsForCheckin", "pointsForPost",
		"pointsForFbPublishStreamApproval", "pointsForRegistration", "pointsForReferral", "pointsForReferredFriend", "pointsGoal", "rewardForGoal",
		"rewardSlogan", "rewardSloganRemark", "redirectionFBPageURI", "shortCode", "lockMode", "minutsBetweenChckins", "daysDelayCouponValidity",
		"hoursDelayCouponActivation"};

	private Map<String, Object> sellerData(Map<String, Object> s) {
		Map<String, Object> r = msg("success");
		for (String k : PROFILE) r.put(k, s.get(k));
		r.put("smsBalance", s.get("smsBalance"));
		r.put("registrationToken", s.get("registrationToken"));
		r.put("logoUrl", s.get("logoUrl"));
		return r;
	}

	private Map<String, Object> updateSeller(Map<String, Object> s, Map<String, String> p) {
		String cc = p.get("businessCountryCode");
		if (cc == null || !cc.matches("[A-Z]{2}")) return msg("error_country_not_supported");
		for (String k : PROFILE) if (p.containsKey(k)) s.put(k, p.get(k));
		s.put("lockMode", "true".equals(p.get("lockMode")) || "1".equals(p.get("lockMode")) ? "1" : "0");
		if (str(s, "shortCode").isEmpty()) s.put("shortCode", "000");
		return msg("saved");
	}

	private Map<String, Object> uploadLogo(Map<String, Object> s, Map<String, String> p) {
		String f = p.get("logoFile");
		if (f == null || f.isEmpty()) return msg("error");
		String path = "/logos/" + s.get("id") + "-" + digits(6) + ".png";
		files.put(path, f.getBytes(StandardCharsets.ISO_8859_1));
		s.put("logoUrl", baseUrl() + path.substring(1));
		return msg("saved");
	}

	private Map<String, Object> setPin(Map<String, Object> s, String pin) {
		if (pin == null || !pin.matches("\\d{3}")) return msg("error");
		s.put("shortCode", pin);
		return msg("saved");
	}

	private Map<String, Object> checkin(Map<String, Object> s, Map<String, String> p) {
		Map<String, Object> c = p.containsKey("userId") ? clientById(num(s, "id"), p.get("userId")) : null;
		return doCheckin(s, c, p.getOrDefault("cellOrEmail", "").trim(), p.get("clubPointsForCheckin"), "1".equals(p.get("isFromSellerScreen")), now());
	}

	private Map<String, Object> doCheckin(Map<String, Object> s, Map<String, Object> c, String cellOrEmail, String points, boolean force, long at) {
		if (expired(s)) return error("program_expired");
		boolean isNew = false;
		if (c == null) c = findClient(num(s, "id"), cellOrEmail);
		if (c == null) {
			boolean mail = cellOrEmail.contains("@");
			if (!mail && !cellOrEmail.matches("\\+?\\d{7,15}")) return msg("not_a_valid_phone_number");
			if (mail && !cellOrEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("invalid_email");
			if (of(clients, num(s, "id")).size() >= (int) program(s)[4]) return msg("user_quota_error");
			c = newClient(s, mail ? null : cellOrEmail, mail ? cellOrEmail : null);
			isNew = true;
		} else if (!force && lng(c, "lastCheckInMs") > 0 && at - lng(c, "lastCheckInMs") < dbl(s, "minutsBetweenChckins") * MIN) {
			return msg("not_enough_time_passed");
		}
		double pts = points == null || !points.trim().matches("\\d+(\\.\\d+)?") ? dbl(s, "pointsForCheckin") : Double.parseDouble(points.trim());
		c.put("balance", dbl(c, "balance") + pts);
		c.put("lastCheckInMs", at);
		activity(s, c, "checkin", pts, at);
		int sent = 0;
		String media = "";
		double goal = dbl(s, "pointsGoal");
		if (goal > 0 && dbl(c, "balance") >= goal && openCoupon(c) == null) {
			Map<String, Object> k = issueCoupon(s, c);
			sent = 1;
			media = c.get("cellphone") != null ? "sms" : "email";
			out((c.get("cellphone") != null ? "SMS to " + c.get("cellphone") : "EMAIL to " + c.get("email")) + ": " + name(s)
					+ ": you earned " + s.get("rewardForGoal") + "! Your voucher code is " + k.get("couponToken"));
		}
		Map<String, Object> r = clientReply(isNew ? "new_user_checkin_complete" : "checkin_complete", c);
		r.put("isRewardVoucherSend", sent);
		r.put("rewardVoucherSendMedia", media);
		return r;
	}

	private Map<String, Object> offlineCheckins(Map<String, Object> s, Map<String, String> p) {
		Object list = parse(p.getOrDefault("offlineCheckins", "[]"));
		if (!(list instanceof List)) return msg("error");
		long skew = now() - time(p.get("clientTimestamp"), now());
		for (Object o : (List<?>) list) {
			@SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) o;
			String who = String.valueOf(e.get("cellOrEmail")).trim(), t = String.valueOf(e.get("checkinTime"));
			if (!offlineSeen.add(s.get("id") + "|" + who + "|" + t)) continue;
			doCheckin(s, null, who, String.valueOf(e.get("clubPointsForCheckin")), true, time(t, now()) + skew);
		}
		return msg("saved");
	}

	private Map<String, Object> useCoupon(Map<String, Object> s, String token) {
		Map<String, Object> k = null;
		for (Map<String, Object> x : of(coupons, num(s, "id"))) if (x.get("couponToken").equals(token)) k = x;
		if (k == null) return msg("error_coupon_not_found");
		if (Boolean.TRUE.equals(k.get("used"))) return msg("error_coupon_already_used");
		long n = now();
		if (n < lng(k, "validFromMs")) { Map<String, Object> r = msg("error_valid_from_time"); r.put("validFromTime", fmt(lng(k, "validFromMs"))); return r; }
		if (lng(k, "validUntilMs") > 0 && n > lng(k, "validUntilMs")) { Map<String, Object> r = msg("error_valid_until_time"); r.put("validUntilTime", fmt(lng(k, "validUntilMs"))); return r; }
		Map<String, Object> c = clientById(num(s, "id"), str(k, "userId"));
		if (c == null) return msg("error_coupon_not_found");
		if (dbl(c, "balance") < dbl(s, "pointsGoal")) return msg("not_enough_points");
		k.put("used", true);
		k.put("usedMs", n);
		redeem(s, c);
		return clientReply("success_coupon_used", c);
	}

	private void redeem(Map<String, Object> s, Map<String, Object> c) {
		double goal = dbl(s, "pointsGoal");
		c.put("balance", dbl(c, "balance") - goal);
		c.put("numberOfRewards", num(c, "numberOfRewards") + 1);
		c.put("lastRewardUsedMs", now());
		activity(s, c, "use_reward", -goal, now());
	}

	private Map<String, Object> getUserData(Map<String, Object> s, Map<String, String> p) {
		int sid = num(s, "id");
		if (p.containsKey("userId")) {
			Map<String, Object> c = clientById(sid, p.get("userId"));
			if (c == null) for (Map<String, Object> k : of(coupons, sid)) if (k.get("couponToken").equals(p.get("userId"))) c = clientById(sid, str(k, "userId"));
			return c == null ? msg("error_coupon_not_found") : clientReply("user_exists", c);
		}
		Map<String, Object> c = findClient(sid, p.getOrDefault("cellOrEmail", "").trim());
		return c == null ? msg("user_not_found") : clientReply("user_exists", c);
	}

	private Map<String, Object> userSearch(Map<String, Object> s, String q) {
		List<Object> l = new ArrayList<>();
		q = q.trim().toLowerCase(Locale.ROOT);
		for (Map<String, Object> c : of(clients, num(s, "id")))
			if (!q.isEmpty() && (c.get("cellphone") + " " + c.get("email") + " " + c.get("firstName") + " " + c.get("lastName")).toLowerCase(Locale.ROOT).contains(q))
				l.add(clientReply(null, c));
		Map<String, Object> r = msg(l.isEmpty() ? "user_not_found" : "success");
		r.put("users", l);
		return r;
	}

	private Map<String, Object> updateUser(Map<String, Object> s, Map<String, String> p) {
		int sid = num(s, "id");
		String cell = p.get("cellphone"), mail = p.get("email");
		Map<String, Object> c = null;
		if (p.containsKey("userId") && !p.get("userId").isEmpty()) {
			if ((c = clientById(sid, p.get("userId"))) == null) return msg("user_not_found");
		}
		for (String who : new String[]{cell, mail}) {
			Map<String, Object> o = who == null ? null : findClient(sid, who);
			if (o != null && o != c) return clientReply("user_exists", o);
		}
		if (c == null) {
			if (cell == null && mail == null) return error("cellphone_or_email_required");
			if (expired(s)) return error("program_expired");
			if (of(clients, sid).size() >= (int) program(s)[4]) return msg("user_quota_error");
			c = newClient(s, cell, mail);
		}
		String[][] keys = {{"first_name", "firstName"}, {"last_name", "lastName"}, {"cellphone", "cellphone"}, {"email", "email"}, {"birthday", "birthday"}};
		for (String[] k : keys) if (p.containsKey(k[0])) c.put(k[1], p.get(k[0]));
		return clientReply("success", c);
	}

	private Map<String, Object> deleteUser(Map<String, Object> s, String userId) {
		Map<String, Object> c = clientById(num(s, "id"), userId);
		if (c == null) return msg("user_not_found");
		clients.remove(c);
		coupons.removeIf(k -> userId.equals(k.get("userId")) && !Boolean.TRUE.equals(k.get("used")));
		return msg("success");
	}

	private Map<String, Object> updateClubPoints(Map<String, Object> s, Map<String, String> p) {
		Map<String, Object> c = clientById(num(s, "id"), p.get("userId"));
		if (c == null) return msg("user_not_found");
		double nb;
		try { nb = Double.parseDouble(p.get("newClubPointsBalance")); } catch (Exception e) { return error("invalid_balance"); }
		double old = dbl(c, "balance");
		c.put("balance", nb);
		activity(s, c, "manual_club_points_update", nb - old, now());
		return clientReply("success", c);
	}

	private Map<String, Object> useUserReward(Map<String, Object> s, String userId) {
		Map<String, Object> c = clientById(num(s, "id"), userId);
		if (c == null) return msg("user_not_found");
		if (dbl(c, "balance") < dbl(s, "pointsGoal")) return msg("not_enough_points");
		Map<String, Object> k = openCoupon(c);
		if (k != null) { k.put("used", true); k.put("usedMs", now()); }
		redeem(s, c);
		return clientReply("success", c);
	}

	private Map<String, Object> campaignSend(Map<String, Object> s, Map<String, String> p) {
		Map<String, Object> c = clientById(num(s, "id"), p.get("userId"));
		if (c == null) return msg("user_not_found");
		String v = p.getOrDefault("canSend", "");
		c.put("canSendCampaigns", yn(v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equals("1")));
		return clientReply("success", c);
	}

	private Map<String, Object> userActivities(Map<String, Object> s, Map<String, String> p) {
		String uid = p.getOrDefault("userId", "");
		List<Map<String, Object>> all = of(activities, num(s, "id"));
		Collections.reverse(all);
		int page = Math.max(1, intOf(p.get("pageNumber"))), size = 20;
		List<Object> l = new ArrayList<>();
		int i = 0;
		for (Map<String, Object> a : all) {
			if (!uid.isEmpty() && !uid.equals(a.get("userId"))) continue;
			if (i++ < (page - 1) * size || l.size() >= size) continue;
			Map<String, Object> c = clientById(num(s, "id"), str(a, "userId"));
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[]{"userId", "cellphone", "email", "firstName", "lastName"}) m.put(k, c != null ? c.get(k) : a.get(k));
			m.put("userActivityId", a.get("userActivityId"));
			m.put("created", fmt(lng(a, "createdMs")));
			m.put("activityType", a.get("activityType"));
			m.put("points", a.get("points"));
			m.put("accumulativePoints", a.get("accumulativePoints"));
			l.add(m);
		}
		Map<String, Object> r = msg("success");
		r.put("activities", l);
		return r;
	}

	private Map<String, Object> balanceMessage(Map<String, Object> s, String userId) {
		Map<String, Object> c = clientById(num(s, "id"), userId);
		if (c == null) return msg("user_not_found");
		double left = dbl(s, "pointsGoal") - dbl(c, "balance");
		String text = name(s) + ": your balance is " + numText(dbl(c, "balance")) + " points" + (left > 0 ? ", " + numText(left) + " more to " + s.get("rewardForGoal") : ", you are entitled to " + s.get("rewardForGoal"));
		if (c.get("cellphone") != null) {
			if (num(s, "smsBalance") < 1) return msg("insufficient_balance");
			s.put("smsBalance", num(s, "smsBalance") - 1);
			out("SMS to " + c.get("cellphone") + ": " + text);
		} else out("EMAIL to " + c.get("email") + ": " + text);
		return msg("success");
	}

	/** Audience: "TEST"; "ALL" (or no numDays) = every opted-in customer; with numDays, a value containing INACTIVE = no check-in in
	 *  the last numDays, containing NEW = registered in them, anything else = checked in within them. */
	private Map<String, Object> bulk(Map<String, Object> s, Map<String, String> p, boolean send) {
		String aud = p.getOrDefault("audience", "").toUpperCase(Locale.ROOT), body = p.getOrDefault("messageBody", ""), title = p.getOrDefault("emailTitle", "");
		String ref = p.getOrDefault("personalRef", "");
		List<String[]> to = new ArrayList<>();
		if (aud.equals("TEST")) {
			String ph = p.getOrDefault("testPhoneNum", ""), em = p.getOrDefault("testEmail", "");
			to.add(new String[]{ph.isEmpty() ? null : ph, em.isEmpty() ? null : em, p.getOrDefault("testClientName", ""), ""});
		} else {
			long from = p.containsKey("numDays") ? now() - intOf(p.get("numDays")) * DAY : -1;
			for (Map<String, Object> c : of(clients, num(s, "id"))) {
				if (!"yes".equals(c.get("canSendCampaigns"))) continue;
				long last = lng(c, "lastCheckInMs");
				boolean in = from < 0 || (aud.contains("INACTIVE") ? last < from : aud.contains("NEW") ? lng(c, "registeredMs") >= from : last >= from);
				if (in) to.add(new String[]{(String) c.get("cellphone"), (String) c.get("email"), (String) c.get("firstName"), (String) c.get("lastName")});
			}
		}
		int cost = 0;
		for (String[] t : to) if (t[0] != null) cost++;
		if (cost > num(s, "smsBalance") || (aud.equals("TEST") && num(s, "smsBalance") < 1)) return msg("insufficient_balance");
		if (!send) { Map<String, Object> r = msg("success"); r.put("NumOfClients", String.valueOf(to.size())); return r; }
		if (expired(s)) return error("program_expired");
		for (String[] t : to) {
			String n = ref.isEmpty() || t[2] == null || t[2].isEmpty() ? "" : ref + " " + t[2] + ", "; // the greeting chosen, e.g. "Hi Dana, "
			if (t[0] != null) out("SMS to " + t[0] + ": " + n + body);
			else if (t[1] != null) out("EMAIL to " + t[1] + ": [" + title + "] " + n + body);
		}
		s.put("smsBalance", num(s, "smsBalance") - cost);
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("sellerId", s.get("id")); rec.put("audience", aud); rec.put("numDays", p.get("numDays")); rec.put("emailTitle", title);
		rec.put("messageBody", body); rec.put("personalRef", ref); rec.put("recipients", to.size()); rec.put("createdMs", now());
		campaigns.add(rec);
		return msg("success");
	}

	private Map<String, Object> clientException(Map<String, Object> s, Map<String, String> p) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("sellerId", s.get("id")); e.put("exeptionTime", p.get("exeptionTime")); e.put("exeptionData", p.get("exeptionData")); e.put("client_ver", p.get("client_ver"));
		exceptions.add(e);
		return msg("saved");
	}

	private Map<String, Object> purchase(Map<String, Object> s, Map<String, String> p) {
		Object o = parse(p.getOrDefault("jsonPurchaseInfo", ""));
		if (!(o instanceof Map)) return msg("error");
		Map<?, ?> info = (Map<?, ?>) o;
		String sku = String.valueOf(info.get("productId")), key = String.valueOf(info.containsKey("purchaseToken") ? info.get("purchaseToken") : info.get("orderId"));
		for (Map<String, Object> x : purchases) if (key.equals(x.get("purchaseToken"))) return msg("success");
		boolean subs = "subs".equals(p.get("itemType"));
		Object[] item = null;
		for (Object[] r : subs ? PROGRAMS : PACKS) if (r[2].equals(sku) && !"yes".equals(r.length > 6 ? r[6] : "")) item = r;
		if (item == null) return msg("error");
		if (subs) {
			long from = Math.max(now(), (int) program(s)[0] == (int) item[0] ? lng(s, "programUntilMs") : 0);
			s.put("programId", item[0]);
			s.put("programUntilMs", from + (int) item[9] * DAY);
		} else s.put("smsBalance", num(s, "smsBalance") + (int) item[3]);
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("sellerId", s.get("id")); rec.put("itemType", p.get("itemType")); rec.put("productId", sku); rec.put("purchaseToken", key);
		rec.put("phase", p.get("phase")); rec.put("signature", p.get("signature")); rec.put("createdMs", now());
		purchases.add(rec);
		return msg("success");
	}

	private Map<String, Object> highlights(Map<String, Object> s) {
		String[][] kinds = {{"Customers", "user_registration"}, {"Punches", "checkin"}, {"Rewards", "use_reward"}};
		long today = dayStart(now());
		long[] since = {Long.MIN_VALUE, today, now() - 7 * DAY, now() - 30 * DAY, now() - 365 * DAY};
		String[] names = {"Total", "Today", "Last7Days", "Last30Days", "Last365Days"};
		Map<String, Object> r = msg("success");
		for (String[] k : kinds)
			for (int i = 0; i < 5; i++) {
				int n = 0;
				for (Map<String, Object> a : of(activities, num(s, "id"))) if (k[1].equals(a.get("activityType")) && lng(a, "createdMs") >= since[i]) n++;
				r.put(names[i] + "Num" + k[0], String.valueOf(n));
			}
		return r;
	}

	/** WEEK: 7 days, 3MONTH: 13 weeks, YEAR: 12 months, the last bucket holding today. */
	private Map<String, Object> statsData(Map<String, Object> s, Map<String, String> p) {
		String type = p.getOrDefault("type", "CUSTOMERS"), period = p.getOrDefault("period", "WEEK");
		String act = type.equals("PUNCHES") ? "checkin" : "user_registration";
		int count = period.equals("WEEK") ? 7 : period.equals("3MONTH") ? 13 : 12;
		int field = period.equals("WEEK") ? Calendar.DAY_OF_MONTH : period.equals("3MONTH") ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
		Calendar c = cal(dayStart(now()));
		if (field == Calendar.MONTH) c.set(Calendar.DAY_OF_MONTH, 1);
		if (field == Calendar.WEEK_OF_YEAR) c.add(Calendar.DAY_OF_MONTH, -6);
		c.add(field, -(count - 1));
		List<Object> l = new ArrayList<>();
		int acc = 0;
		for (int i = 0; i < count; i++) {
			long from = c.getTimeInMillis();
			c.add(field, 1);
			long to = c.getTimeInMillis();
			int n = 0;
			for (Map<String, Object> a : of(activities, num(s, "id"))) if (act.equals(a.get("activityType")) && lng(a, "createdMs") >= from && lng(a, "createdMs") < to) n++;
			acc += n;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("date", fmt(from)); m.put("num", n); m.put("accumulated", acc);
			l.add(m);
		}
		Map<String, Object> r = msg("success");
		r.put("type", type);
		r.put("period", period);
		r.put("info_array", l);
		return r;
	}

	// ---- records ----
	private Map<String, Object> newSeller(String email, String cell, String password) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", nextSeller++); s.put("email", email); s.put("cellNum", cell == null ? "" : cell); s.put("password", password);
		s.put("code", digits(5)); s.put("confirmed", false); s.put("pui", 1); s.put("token", token());
		for (String k : PROFILE) s.put(k, "");
		s.put("pointsForCheckin", "1"); s.put("pointsForPost", "0"); s.put("pointsForFbPublishStreamApproval", "0");
		s.put("pointsForRegistration", "0"); s.put("pointsForReferral", "0"); s.put("pointsForReferredFriend", "0"); s.put("pointsGoal", "9");
		s.put("shortCode", "000"); s.put("lockMode", "0");
		s.put("minutsBetweenChckins", "10"); s.put("daysDelayCouponValidity", "0"); s.put("hoursDelayCouponActivation", "0");
		s.put("logoUrl", ""); s.put("registrationToken", token().substring(0, 12));
		s.put("programId", PROGRAMS[0][0]); s.put("programUntilMs", 0L); s.put("smsBalance", 0);
		sellers.add(s);
		return s;
	}

	private void confirm(Map<String, Object> s, String referral) {
		s.put("confirmed", true);
		s.put("registeredMs", now());
		s.put("smsBalance", TRIAL_SMS);
		s.put("referralInfo", referral);
	}

	private Map<String, Object> newClient(Map<String, Object> s, String cell, String mail) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("userId", String.valueOf(nextClient++)); c.put("sellerId", s.get("id")); c.put("cellphone", cell); c.put("email", mail);
		c.put("firstName", null); c.put("lastName", null); c.put("birthday", null); c.put("balance", dbl(s, "pointsForRegistration"));
		c.put("canSendCampaigns", "yes"); c.put("lastCheckInMs", 0L); c.put("lastRewardMs", 0L); c.put("lastRewardUsedMs", 0L);
		c.put("numberOfRewards", 0); c.put("registeredMs", now());
		clients.add(c);
		activity(s, c, "user_registration", dbl(c, "balance"), now());
		return c;
	}

	private Map<String, Object> issueCoupon(Map<String, Object> s, Map<String, Object> c) {
		String t;
		do t = String.valueOf(100000 + rnd.nextInt(900000)); while (couponExists(t));
		long from = now() + (long) (dbl(s, "hoursDelayCouponActivation") * 3600000L), days = (long) dbl(s, "daysDelayCouponValidity");
		Map<String, Object> k = new LinkedHashMap<>();
		k.put("couponToken", t); k.put("sellerId", s.get("id")); k.put("userId", c.get("userId")); k.put("validFromMs", from);
		k.put("validUntilMs", days > 0 ? from + days * DAY : 0L); k.put("used", false); k.put("createdMs", now());
		coupons.add(k);
		c.put("lastRewardMs", now());
		return k;
	}

	private boolean couponExists(String t) { for (Map<String, Object> k : coupons) if (t.equals(k.get("couponToken"))) return true; return false; }

	private Map<String, Object> openCoupon(Map<String, Object> c) {
		for (Map<String, Object> k : coupons) if (c.get("userId").equals(k.get("userId")) && !Boolean.TRUE.equals(k.get("used"))) return k;
		return null;
	}

	private void activity(Map<String, Object> s, Map<String, Object> c, String type, double pts, long at) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("userActivityId", String.valueOf(nextActivity++)); a.put("sellerId", s.get("id"));
		for (String k : new String[]{"userId", "cellphone", "email", "firstName", "lastName"}) a.put(k, c.get(k));
		a.put("activityType", type); a.put("points", pts); a.put("accumulativePoints", c.get("balance")); a.put("createdMs", at);
		activities.add(a);
	}

	private Map<String, Object> findClient(int sellerId, String cellOrEmail) {
		if (cellOrEmail == null || cellOrEmail.isEmpty()) return null;
		for (Map<String, Object> c : of(clients, sellerId))
			if (cellOrEmail.equals(c.get("cellphone")) || cellOrEmail.equalsIgnoreCase(String.valueOf(c.get("email")))) return c;
		return null;
	}

	private Map<String, Object> clientById(int sellerId, String id) {
		for (Map<String, Object> c : of(clients, sellerId)) if (c.get("userId").equals(id)) return c;
		return null;
	}

	private Map<String, Object> clientReply(String message, Map<String, Object> c) {
		Map<String, Object> r = message == null ? new LinkedHashMap<>() : msg(message);
		for (String k : new String[]{"userId", "cellphone", "email", "firstName", "lastName", "balance", "birthday", "canSendCampaigns", "numberOfRewards"}) r.put(k, c.get(k));
		r.put("lastCheckInTime", fmt(lng(c, "lastCheckInMs")));
		r.put("lastRewardTime", fmt(lng(c, "lastRewardMs")));
		r.put("lastRewardUsedTime", fmt(lng(c, "lastRewardUsedMs")));
		return r;
	}

	private Object[] program(Map<String, Object> s) {
		for (Object[] p : PROGRAMS) if (p[0].equals(s.get("programId"))) return p;
		return PROGRAMS[0];
	}

	/** The free trial ends its length after registration; a paid program at the end of its purchased period. */
	private boolean expired(Map<String, Object> s) {
		Object[] p = program(s);
		return now() > ("yes".equals(p[6]) ? lng(s, "registeredMs") + (int) p[9] * DAY : lng(s, "programUntilMs"));
	}

	private List<Map<String, Object>> of(List<Map<String, Object>> l, int sellerId) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> m : l) if (num(m, "sellerId") == sellerId) r.add(m);
		return r;
	}

	private void out(String m) { outbox.add(m); System.out.println("[outbox] " + m); }
	private String name(Map<String, Object> s) { return s.get("businessName") == null ? "" : (String) s.get("businessName"); }
	private long now() { return System.currentTimeMillis() + clockOffset; }
	private String token() { return UUID.randomUUID().toString().replace("-", ""); }
	private String digits(int n) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(i == 0 ? 1 + rnd.nextInt(9) : rnd.nextInt(10)); return b.toString(); }
	private static Map<String, Object> msg(String m) { Map<String, Object> r = new LinkedHashMap<>(); r.put("message", m); return r; }
	private static Map<String, Object> error(String e) { Map<String, Object> r = msg("error"); r.put("errorMessages", e); return r; }
	private static String yn(boolean b) { return b ? "yes" : "no"; }
	private static String str(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }
	private static int num(Map<String, Object> m, String k) { return m.get(k) == null ? 0 : ((Number) m.get(k)).intValue(); }
	private static long lng(Map<String, Object> m, String k) { return m.get(k) == null ? 0 : ((Number) m.get(k)).longValue(); }
	private static double dbl(Map<String, Object> m, String k) {
		Object v = m.get(k);
		try { return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v).trim()); } catch (Exception e) { return 0; }
	}
	private static int intOf(String v) { try { return Integer.parseInt(v.trim()); } catch (Exception e) { return 0; } }
	private static String numText(double d) { return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d); }

	// ---- time: GMT "yyyy-MM-dd HH:mm:ss" ----
	private static SimpleDateFormat df() { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); f.setTimeZone(TimeZone.getTimeZone("GMT")); return f; }
	private static String fmt(long ms) { return ms <= 0 ? "" : df().format(new Date(ms)); }
	private static long time(String s, long dflt) { try { return df().parse(s).getTime(); } catch (ParseException | NullPointerException e) { return dflt; } }
	private static Calendar cal(long ms) { Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US); c.setTimeInMillis(ms); return c; }
	private static long dayStart(long ms) { return ms - Math.floorMod(ms, DAY); }

	// ---- JSON ----
	static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof String) {
			StringBuilder b = new StringBuilder("\"");
			for (char ch : ((String) o).toCharArray()) {
				if (ch == '"' || ch == '\\') b.append('\\').append(ch);
				else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
				else b.append(ch);
			}
			return b.append('"').toString();
		}
		if (o instanceof Double || o instanceof Float) return numText(((Number) o).doubleValue());
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
		return b.length() == 0 ? "[]" : b.append(']').toString();
	}

	/** Parses JSON text into Map/List/String/Double/Boolean/null; null on malformed text. */
	static Object parse(String t) {
		try { int[] i = {0}; return value(t, i); } catch (RuntimeException e) { return null; }
	}

	private static Object value(String t, int[] i) {
		while (Character.isWhitespace(t.charAt(i[0]))) i[0]++;
		char ch = t.charAt(i[0]);
		if (ch == '{' || ch == '[') {
			boolean obj = ch == '{';
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i[0]++;
			while (true) {
				while (Character.isWhitespace(t.charAt(i[0]))) i[0]++;
				if (t.charAt(i[0]) == (obj ? '}' : ']')) { i[0]++; return obj ? m : l; }
				if (t.charAt(i[0]) == ',') { i[0]++; continue; }
				if (obj) {
					String k = (String) value(t, i);
					while (t.charAt(i[0]) != ':') i[0]++;
					i[0]++;
					m.put(k, value(t, i));
				} else l.add(value(t, i));
			}
		}
		if (ch == '"') {
			StringBuilder b = new StringBuilder();
			for (i[0]++; t.charAt(i[0]) != '"'; i[0]++) {
				char c = t.charAt(i[0]);
				if (c != '\\') { b.append(c); continue; }
				c = t.charAt(++i[0]);
				if (c == 'u') { b.append((char) Integer.parseInt(t.substring(i[0] + 1, i[0] + 5), 16)); i[0] += 4; }
				else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
			}
			i[0]++;
			return b.toString();
		}
		int st = i[0];
		while (i[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(i[0])) < 0) i[0]++;
		String w = t.substring(st, i[0]);
		return w.equals("null") ? null : w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : (Object) Double.valueOf(w);
	}
}
