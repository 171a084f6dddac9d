// Stand-in for the shop's server: its state (users, sms codes, addresses, coupons, checkouts, orders) kept in
// memory, and the API the app calls, answering in the shapes the app reads. Catalogue and options come from shop.json.
package stubs.shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Shop {
	/** A refusal: sent as HTTP 200 with errcode 1 and the message. */
	private static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	private static class User {
		long id;
		String mobile, pwd, uk;
		JSONArray addrs = new JSONArray(), coupons = new JSONArray();
		JSONObject checkout; // from order/create: items, sumAmount
	}

	private static final String[] STATES = {"", "待付款", "待配送", "已完成", "已取消", "退换货中"};

	private final JSONObject mData;
	private final Map<Integer, JSONObject> mGoods = new LinkedHashMap<>();
	private final Map<String, User> mUsers = new HashMap<>(); // by mobile
	private final Map<String, String[]> mSmsCodes = new HashMap<>(); // mobile -> {code, channel}
	private final Map<String, JSONObject> mOrders = new LinkedHashMap<>(); // oldest first
	private final Random mRandom = new Random();
	private int mSeq;

	Shop(JSONObject data, String base) {
		mData = data;
		for (Object o : data.getJSONArray("goods")) {
			JSONObject g = (JSONObject) o;
			g.put("picture", base + "/img/goods/" + g.getIntValue("productid") + ".png");
			mGoods.put(g.getIntValue("productid"), g);
		}
		for (Object o : data.getJSONObject("configs").values())
			for (String k : new String[]{"url", "icon"}) {
				String v = ((JSONObject) o).getString(k);
				if (v.startsWith("/")) ((JSONObject) o).put(k, base + v);
			}
	}

	/** The reply for an API path, or null when there is no such path. */
	Object api(String path, Map<String, String> p, String uk) {
		try {
			switch (path) {
			case "/ms/product/categories": return ok("list", mData.get("categories"));
			case "/ms/product/list": return goodsList(p);
			case "/ms/product/search": return search(p);
			case "/ms/product/hotkeys": return mData.get("hotkeys");
			case "/uc/sms/send": return smsSend(p);
			case "/uc/passport/register": return register(p);
			case "/uc/passport/login": return login(p);
			case "/uc/passport/pwdreset": return pwdReset(p);
			case "/uc/address/area": return area(p);
			case "/ms/order_consume_min.txt": return obj("value", mData.get("minAmount"));
			case "/ms/config/1010": case "/ms/config/1011": return mData.getJSONObject("configs").get(path.substring(11));
			case "/uc/address/list": return ok("value", user(uk).addrs);
			case "/uc/address/add": return addrSave(user(uk), p, false);
			case "/uc/address/update": return addrSave(user(uk), p, true);
			case "/uc/address/del": return addrDel(user(uk), p);
			case "/uc/address/setdefault": return addrDefault(user(uk), p);
			case "/uc/coupon/list": return coupons(user(uk));
			case "/ms/order/create": return create(user(uk), p);
			case "/ms/order/select_coupon": return selectCoupon(user(uk), p);
			case "/ms/order/pay": return submit(user(uk), p);
			case "/ms/order/my": return orders(user(uk), p);
			case "/ms/order/detail": return ok("data", order(user(uk), p), "paytypes", mData.get("paytypes"));
			case "/ms/order/re_pay": return rePay(user(uk), p);
			case "/ms/order/cancel": return cancel(user(uk), p);
			case "/ms/order/retreat": return retreat(user(uk), p);
			default: return null;
			}
		} catch (Refused e) {
			return obj("errcode", 1, "message", e.getMessage());
		}
	}

	// ---- test hooks (called through ShopServer)

	String smsCode(String mobile) {
		String[] c = mSmsCodes.get(mobile);
		return c == null ? null : c[0];
	}

	/** The billing service's word that an unpaid order was paid. */
	boolean markPaid(String orderid) {
		return advance(orderid, 1, 2);
	}

	/** Delivery done: a paid order becomes complete and its goods returnable. */
	boolean markDelivered(String orderid) {
		return advance(orderid, 2, 3);
	}

	private boolean advance(String orderid, int from, int to) {
		JSONObject o = mOrders.get(orderid);
		if (o == null || o.getIntValue("status") != from) return false;
		setState(o, to);
		return true;
	}

	// ---- catalogue

	private Object goodsList(Map<String, String> p) {
		int cid = num(p, "cid", 0);
		List<Object> l = new ArrayList<>();
		for (JSONObject g : mGoods.values()) if (g.getIntValue("cid") == cid) l.add(g);
		return page(l, p, "list").fluentPut("cid", cid);
	}

	private Object search(Map<String, String> p) {
		String key = p.containsKey("key") ? p.get("key").trim().toLowerCase() : "";
		List<Object> l = new ArrayList<>();
		for (JSONObject g : mGoods.values())
			if (!key.isEmpty() && g.getString("title").toLowerCase().contains(key)) l.add(g);
		return page(l, p, "list");
	}

	/** One page of l under key; pindex echoes index, psize is the page count, past the end is empty. */
	private JSONObject page(List<Object> l, Map<String, String> p, String key) {
		int size = Math.max(1, num(p, "size", 10)), index = Math.max(1, num(p, "index", 1));
		int from = (int) Math.min(l.size(), (index - 1L) * size);
		return ok(key, new JSONArray(new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)))),
				"pindex", index, "psize", Math.max(1, (l.size() + size - 1) / size));
	}

	// ---- users

	private Object smsSend(Map<String, String> p) {
		String mobile = mobile(p);
		int ch = num(p, "channel", 0);
		if (ch != 1 && ch != 2) throw new Refused("参数错误: channel");
		if (!md5(mobile + "@" + ch + "@" + mData.getString("smsSalt")).equalsIgnoreCase(p.get("sign")))
			throw new Refused("签名错误");
		if (ch == 1 && mUsers.containsKey(mobile)) throw new Refused("该手机号已注册");
		if (ch == 2 && !mUsers.containsKey(mobile)) throw new Refused("该手机号未注册");
		mSmsCodes.put(mobile, new String[]{String.format("%06d", mRandom.nextInt(1000000)), ch + ""});
		return ok();
	}

	/** Checks and uses up the code sent to mobile on channel ch. */
	private void useCode(String mobile, int ch, String code) {
		String[] c = mSmsCodes.get(mobile);
		if (c == null || !c[0].equals(code) || !c[1].equals(ch + "")) throw new Refused("验证码错误");
		mSmsCodes.remove(mobile);
	}

	private Object register(Map<String, String> p) {
		String mobile = mobile(p), pwd = str(p, "pwd");
		if (mUsers.containsKey(mobile)) throw new Refused("该手机号已注册");
		useCode(mobile, 1, p.get("smscode"));
		User u = new User();
		u.id = 10000 + ++mSeq;
		u.mobile = mobile;
		u.pwd = pwd;
		for (Object c : mData.getJSONArray("coupons")) u.coupons.add(((JSONObject) c).clone().fluentPut("status", 0));
		mUsers.put(mobile, u);
		return userInfo(u);
	}

	private Object login(Map<String, String> p) {
		User u = mUsers.get(mobile(p));
		if (u == null || !str(p, "pwd").equalsIgnoreCase(u.pwd)) throw new Refused("手机号或密码错误");
		return userInfo(u);
	}

	private Object pwdReset(Map<String, String> p) {
		String mobile = mobile(p), pwd = str(p, "pwd");
		User u = mUsers.get(mobile);
		if (u == null) throw new Refused("该手机号未注册");
		useCode(mobile, 2, p.get("smscode"));
		u.pwd = pwd;
		return ok();
	}

	private JSONObject userInfo(User u) {
		if (u.uk == null) u.uk = UUID.randomUUID().toString().replace("-", "");
		int count = 0;
		for (Object c : u.coupons) if (((JSONObject) c).getIntValue("status") == 0) count++;
		return ok("value", obj("userid", u.id, "uKey", u.uk, "mobile", u.mobile, "count", count));
	}

	private User user(String uk) {
		for (User u : mUsers.values()) if (u.uk != null && u.uk.equals(uk)) return u;
		throw new Refused("请先登录");
	}

	// ---- addresses

	private Object area(Map<String, String> p) {
		for (Object o : mData.getJSONArray("areas"))
			if (((JSONObject) o).getIntValue("id") == num(p, "pid", 0)) return ((JSONObject) o).get("area");
		return new JSONArray();
	}

	private Object addrSave(User u, Map<String, String> p, boolean update) {
		JSONObject a = update ? find(u.addrs, "id", num(p, "id", 0), "地址不存在") : new JSONObject();
		int cityId = num(p, "cityid", 0);
		String receiver = str(p, "receiver"), mobile = mobile(p), address = str(p, "address");
		for (Object po : mData.getJSONArray("areas"))
			for (Object ao : ((JSONObject) po).getJSONArray("area"))
				for (Object co : ((JSONObject) ao).getJSONArray("area")) {
					JSONObject pr = (JSONObject) po, ar = (JSONObject) ao, ci = (JSONObject) co;
					if (ci.getIntValue("id") != cityId) continue;
					a.putAll(obj("receiver", receiver, "mobile", mobile, "address", address,
							"provinceid", pr.get("id"), "province", pr.get("name"), "areaid", ar.get("id"),
							"area", ar.get("name"), "cityid", cityId, "city", ci.get("name")));
					if (!update) {
						a.putAll(obj("id", ++mSeq, "isdefault", u.addrs.isEmpty() ? 1 : 0));
						u.addrs.add(a);
					}
					return ok();
				}
		throw new Refused("请选择所在地区");
	}

	private Object addrDel(User u, Map<String, String> p) {
		JSONObject a = find(u.addrs, "id", num(p, "id", 0), "地址不存在");
		u.addrs.remove(a);
		if (a.getIntValue("isdefault") > 0 && !u.addrs.isEmpty()) u.addrs.getJSONObject(0).put("isdefault", 1);
		return ok();
	}

	private Object addrDefault(User u, Map<String, String> p) {
		JSONObject a = find(u.addrs, "id", num(p, "id", 0), "地址不存在");
		for (Object o : u.addrs) ((JSONObject) o).put("isdefault", o == a ? 1 : 0);
		return ok();
	}

	// ---- coupons, checkout and orders

	private Object coupons(User u) {
		JSONArray l = new JSONArray();
		for (Object o : u.coupons) {
			JSONObject c = ((JSONObject) o).clone();
			c.put("status_desc", c.getIntValue("status") == 0 ? "未使用" : "已使用");
			l.add(c);
		}
		return ok("data", l);
	}

	private static boolean usable(JSONObject c, double amount) {
		return c.getIntValue("status") == 0 && amount >= c.getDoubleValue("minimum");
	}

	/** The checkout for the cart: checks the sign, prices the goods, keeps it as the user's pending checkout. */
	private Object create(User u, Map<String, String> p) {
		String pids = str(p, "pids");
		if (!md5(pids + "@order_create").equalsIgnoreCase(p.get("sign"))) throw new Refused("签名错误");
		JSONArray items = new JSONArray();
		double sum = 0;
		for (String s : pids.split(",")) {
			String[] pq = s.split("_");
			JSONObject g = pq.length == 2 ? mGoods.get(toInt(pq[0])) : null;
			int qty = pq.length == 2 ? toInt(pq[1]) : 0;
			if (g == null || qty <= 0) throw new Refused("商品不存在: " + s);
			items.add(g.clone().fluentPut("count", qty).fluentPut("count_hh", 0).fluentPut("count_th", 0));
			sum += qty * g.getDoubleValue("price");
		}
		sum = round(sum);
		u.checkout = obj("items", items, "sumAmount", sum);
		JSONArray coupons = new JSONArray();
		for (Object o : u.coupons) {
			JSONObject c = (JSONObject) o;
			if (usable(c, sum)) coupons.add(obj("couponid", c.get("couponid"), "title", c.get("title"), "introduce", c.get("introduce")));
		}
		Object addr = "";
		for (Object a : u.addrs) if (((JSONObject) a).getIntValue("isdefault") > 0) addr = a;
		return ok("data", obj("sumAmount", sum, "receipt_date", mData.get("dates"), "receipt_time", mData.get("times"),
				"pay_type", mData.get("paytypes"), "address", addr, "coupons", coupons));
	}

	private JSONObject checkout(User u) {
		if (u.checkout == null) throw new Refused("请重新结算");
		return u.checkout;
	}

	/** The coupon couponid applied to amount (no coupon: null). */
	private JSONObject coupon(User u, int couponid, double amount) {
		if (couponid == 0) return null;
		JSONObject c = find(u.coupons, "couponid", couponid, "优惠券不可用");
		if (!usable(c, amount)) throw new Refused("优惠券不可用");
		return c;
	}

	private static double discounted(JSONObject c, double amount) {
		return c == null ? amount : round(Math.max(0, amount - c.getDoubleValue("discount")));
	}

	private Object selectCoupon(User u, Map<String, String> p) {
		double sum = checkout(u).getDoubleValue("sumAmount");
		return ok("data", obj("amount", discounted(coupon(u, num(p, "couponid", 0), sum), sum)));
	}

	/** Places an unpaid order from the pending checkout. */
	private Object submit(User u, Map<String, String> p) {
		JSONObject co = checkout(u);
		int addrId = num(p, "addressid", 0), payType = num(p, "paytype", 0);
		if (!md5(addrId + "@" + payType + "@order_settle").equalsIgnoreCase(p.get("sign"))) throw new Refused("签名错误");
		JSONObject a = find(u.addrs, "id", addrId, "请选择收货地址");
		JSONObject date = find(mData.getJSONArray("dates"), "id", num(p, "receipt_date", 0), "请选择收货时间");
		JSONObject time = find(mData.getJSONArray("times"), "id", num(p, "receipt_time", 0), "请选择收货时间");
		find(mData.getJSONArray("paytypes"), "id", payType, "请选择支付方式");
		double sum = co.getDoubleValue("sumAmount");
		JSONObject c = coupon(u, num(p, "couponid", 0), sum);
		if (c != null) c.put("status", 1);
		JSONObject o = newOrder(u, co.getJSONArray("items"), discounted(c, sum), 1, a);
		o.putAll(obj("pay_type", payType, "couponid", c == null ? 0 : c.get("couponid"),
				"receipt_date", date.get("name"), "receipt_time", time.get("name")));
		setState(o, 1);
		u.checkout = null;
		return ok("data", obj("orderid", o.get("orderid"), "sumAmount", o.get("price"), "charge", charge(o)));
	}

	/** The payment service's charge for the order, as the payment screen is handed it: id, amount to pay, pay way. */
	private static String charge(JSONObject o) {
		return obj("orderid", o.get("orderid"), "amount", o.get("price"), "paytype", o.get("pay_type")).toJSONString();
	}

	private JSONObject newOrder(User u, JSONArray products, double price, int type, JSONObject addr) {
		Date now = new Date();
		String id = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%06d", ++mSeq);
		JSONObject o = obj("orderid", id, "userid", u.id, "order_type", type, "price", price, "products", products,
				"addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		for (String k : new String[]{"receiver", "mobile", "province", "area", "city", "address"}) o.put(k, addr.get(k));
		mOrders.put(id, o);
		return o;
	}

	/**
	 * Status, its text and the flags the app draws from (§7 of server-api.md). Goods are returnable
	 * (retreat = what is left) only in states 3 and 5.
	 */
	private static void setState(JSONObject o, int st) {
		boolean open = st == 3 || st == 5, left = false;
		for (Object x : o.getJSONArray("products")) {
			JSONObject g = (JSONObject) x;
			int r = open ? g.getIntValue("count") - g.getIntValue("count_th") - g.getIntValue("count_hh") : -1;
			g.putAll(obj("retreat", r, "status", st));
			left |= r > 0;
		}
		int paid = st == 1 ? 0 : st == 4 ? (o.getIntValue("pay_status") != 0 ? 2 : 0) : 1;
		o.putAll(obj("status", st, "status_desc", STATES[st], "pay_status", paid, "pay_accept", st == 1 ? 1 : 0,
				"st_cancel", st <= 2 ? 1 : 0, "st_retreat", left ? 1 : 0, "st_rebuy", st == 1 ? 0 : 1));
	}

	private JSONObject order(User u, Map<String, String> p) {
		JSONObject o = mOrders.get(p.get("orderid"));
		if (o == null || o.getLongValue("userid") != u.id) throw new Refused("订单不存在");
		return o;
	}

	private Object orders(User u, Map<String, String> p) {
		List<Object> l = new ArrayList<>();
		for (JSONObject o : mOrders.values()) if (o.getLongValue("userid") == u.id) l.add(0, o);
		return page(l, p, "data").fluentPut("paytypes", mData.get("paytypes"));
	}

	private Object rePay(User u, Map<String, String> p) {
		JSONObject o = order(u, p);
		if (o.getIntValue("pay_accept") != 1) throw new Refused("订单无需支付");
		o.put("pay_type", find(mData.getJSONArray("paytypes"), "id", num(p, "paytype", 0), "请选择支付方式").get("id"));
		return ok("data", obj("orderid", o.get("orderid"), "sumAmount", o.get("price"), "charge", charge(o)));
	}

	private Object cancel(User u, Map<String, String> p) {
		JSONObject o = order(u, p);
		if (o.getIntValue("st_cancel") != 1) throw new Refused("订单不能取消");
		setState(o, 4);
		if (o.getIntValue("couponid") != 0) find(u.coupons, "couponid", o.getIntValue("couponid"), "").put("status", 0);
		return ok();
	}

	/** Returns (type 1) or exchanges (type 2) goods of a complete order; an exchange sends the goods again as a new order. */
	private Object retreat(User u, Map<String, String> p) {
		JSONObject o = order(u, p);
		int type = num(p, "type", 0);
		if (o.getIntValue("st_retreat") != 1) throw new Refused("订单不能退换货");
		if (type != 1 && type != 2) throw new Refused("参数错误: type");
		Map<JSONObject, Integer> picked = new LinkedHashMap<>();
		for (String s : str(p, "productids").split(",")) {
			String[] pq = s.split("_");
			if (s.isEmpty()) continue;
			JSONObject g = pq.length == 2 ? find(o.getJSONArray("products"), "productid", toInt(pq[0]), "商品不存在: " + s) : null;
			int qty = pq.length == 2 ? toInt(pq[1]) : 0;
			if (g == null || qty <= 0 || qty > g.getIntValue("retreat") - (picked.containsKey(g) ? picked.get(g) : 0))
				throw new Refused("数量错误: " + s);
			picked.put(g, qty + (picked.containsKey(g) ? picked.get(g) : 0));
		}
		if (picked.isEmpty()) throw new Refused("请选择商品");
		JSONArray again = new JSONArray();
		String k = type == 1 ? "count_th" : "count_hh";
		for (Map.Entry<JSONObject, Integer> e : picked.entrySet()) {
			e.getKey().put(k, e.getKey().getIntValue(k) + e.getValue());
			again.add(e.getKey().clone().fluentPut("count", e.getValue()).fluentPut("count_hh", 0).fluentPut("count_th", 0));
		}
		setState(o, 5);
		if (type == 2) setState(newOrder(u, again, 0, 2, o).fluentPut("pay_type", o.get("pay_type")), 2);
		return ok();
	}

	// ---- helpers

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok(Object... kv) {
		return obj("errcode", 0, "message", "").fluentPutAll(obj(kv));
	}

	private static JSONObject find(JSONArray l, String key, int id, String msg) {
		for (Object o : l) if (((JSONObject) o).getIntValue(key) == id) return (JSONObject) o;
		throw new Refused(msg);
	}

	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty()) throw new Refused("参数错误: " + k);
		return v.trim();
	}

	private static String mobile(Map<String, String> p) {
		String m = str(p, "mobile");
		if (!m.matches("1\\d{10}")) throw new Refused("手机号格式错误");
		return m;
	}

	private static int num(Map<String, String> p, String k, int def) {
		return p.containsKey(k) ? toInt(p.get(k)) : def;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Refused("参数错误: " + s);
		}
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
