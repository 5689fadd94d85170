// Stands in for the shop app's HTTP backend: the data it holds (in memory, seeded from stubs/server/seed.json)
// and the work each endpoint does on it. Only the JDK and org.json are used.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shop backend's data in memory as lists of JSON rows read once from a seed file, and
 * answers each endpoint by reading or changing those rows and building fresh JSON for the reply.
 * Every non-private instance method is synchronized on the store, so concurrent requests run one
 * at a time; the private helpers assume that lock is already held. Rows are found by linear scans
 * on "id" or another key, new ids are the list's highest id plus one, and a refused request throws
 * Refused for the caller to turn into an error reply. Methods share state through the rows
 * themselves: login and register consume codes left by sendCode, createOrder marks user coupons
 * used and empties cart rows, and submitReview sets the item flag that reviewable reads.
 */
final class Store {

    /** A refused request: its message goes back to the app as {"success":false,"error":message}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    /**
     * Replaced by the seed's "settings" object when there is one; only shippingConfig reads it.
     */
    private JSONObject settings = new JSONObject();
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> models = new ArrayList<>();
    private final List<JSONObject> specs = new ArrayList<>();
    private final List<JSONObject> rates = new ArrayList<>();
    private final List<JSONObject> coupons = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> userCoupons = new ArrayList<>();
    /**
     * One list for all users; each row carries its owner's user_id, and rows are matched per user
     * by that field.
     */
    private final List<JSONObject> cart = new ArrayList<>();
    /**
     * Orders are never taken out of this list: deleteOrder only sets "deleted", which orderByNo
     * and ordersByPhone skip, so ids and item ids keep counting past deleted orders.
     */
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    private final List<JSONObject> tracking = new ArrayList<>();
    /** Codes waiting to be used, by account (phone, or e-mail in lower case). */
    private final Map<String, String> pendingCodes = new HashMap<>();
    /** The last code sent to each account, kept after use. */
    private final Map<String, String> sentCodes = new HashMap<>();
    /**
     * Used only to draw the six-digit login and registration codes.
     */
    private final Random random = new Random();
    /**
     * Counts orders made since startup; its last three digits end each order number, so orders
     * made within the same second still get different numbers until the counter wraps at 1000.
     */
    private int orderSeq = 0;

    /**
     * Reads the whole seed file as UTF-8 text; a key missing from the seed leaves its list empty,
     * and malformed JSON surfaces as JSONException.
     */
    Store(Path seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        if (seed.optJSONObject("settings") != null) {
            settings = seed.getJSONObject("settings");
        }
        load(seed, "categories", categories);
        load(seed, "products", products);
        load(seed, "product_models", models);
        load(seed, "product_specs", specs);
        load(seed, "shipping_rates", rates);
        load(seed, "coupons", coupons);
        load(seed, "users", users);
        load(seed, "user_coupons", userCoupons);
        load(seed, "cart_items", cart);
        load(seed, "orders", orders);
        load(seed, "reviews", reviews);
        load(seed, "tracking", tracking);
        // List.sort is stable, so rows with equal sort_order keep their seed order; a row without
        // sort_order sorts as 0.
        sortBy(categories, "sort_order");
        sortBy(models, "sort_order");
        sortBy(specs, "sort_order");
        sortBy(rates, "sort_order");
    }

    static Path defaultSeed() {
        // A relative path, so it resolves against the process's working directory.
        return Paths.get("stubs", "server", "seed.json");
    }

    /**
     * An element of the array that is not a JSON object makes getJSONObject throw, which aborts
     * the whole load.
     */
    private static void load(JSONObject seed, String key, List<JSONObject> into) throws JSONException {
        JSONArray arr = seed.optJSONArray(key);
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            into.add(arr.getJSONObject(i));
        }
    }

    private static void sortBy(List<JSONObject> list, String key) {
        list.sort((a, b) -> Integer.compare(a.optInt(key), b.optInt(key)));
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        // Local time in a fixed-width format, so comparing these strings as text orders them by
        // time; ordersByPhone and reviewsWhere sort on that.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A number sent as a number or as a numeric string; blank or unreadable is 0. */
    static double num(Object value) {
        // Numbers pass through as they are; for example "12.5 " gives 12.5, while "abc", null and
        // JSONObject.NULL all give 0.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value == JSONObject.NULL) {
            return 0;
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intOf(Object value) {
        // The cast drops the fraction toward zero: "3.9" gives 3 and "-1.5" gives -1, and anything
        // unreadable gives 0, which no seeded id is expected to match.
        return (int) num(value);
    }

    /** Money as a JSON number: whole amounts as integers, others rounded to cents. */
    static Object money(double value) {
        // Rounds to cents first, so 19.999 becomes 20.0 and goes out as the long 20, while 12.3456
        // becomes 12.35 and stays a double; the 1e15 bound keeps the long cast exact.
        double cents = Math.round(value * 100.0) / 100.0;
        if (cents == Math.rint(cents) && Math.abs(cents) < 1e15) {
            return (long) cents;
        }
        return cents;
    }

    static String money2(double value) {
        // Always two decimals as text, so 20 gives "20.00"; replies that send an amount as a
        // string use this instead of money.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * An empty list gives 1; ids are not reserved, so removing the cart row with the highest id
     * lets the next new row reuse that id.
     */
    private static int nextId(List<JSONObject> list) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, o.optInt("id"));
        }
        return max + 1;
    }

    /**
     * A deep copy made by writing the object out and parsing it back, so a reply can be changed
     * without touching the stored row.
     */
    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first row with that id; a row without an id, or an id that is not a number,
     * reads as 0.
     */
    private static JSONObject byId(List<JSONObject> list, int id) {
        for (JSONObject o : list) {
            if (o.optInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    /**
     * E-mail accounts are lower-cased so they match however typed; phone numbers are only trimmed.
     * Null becomes "", which every caller refuses or treats as no account.
     */
    private static String account(String value) {
        String v = value == null ? "" : value.trim();
        return v.contains("@") ? v.toLowerCase(Locale.ROOT) : v;
    }

    /**
     * Turns org.json's checked JSONException into an unchecked one so the builders below stay one
     * line per field.
     */
    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An absolute URL for a stored path, used where the app shows an image only when it starts with http. */
    private static String absolute(String base, String url) {
        // Leaves empty and http-prefixed values alone and joins the rest to the base with exactly
        // one slash: base B with "img/a.png" or "/img/a.png" both give "B/img/a.png".
        if (url == null || url.isEmpty() || url.startsWith("http")) {
            return url == null ? "" : url;
        }
        return base + (url.startsWith("/") ? "" : "/") + url;
    }

    // ------------------------------------------------------------------ catalogue

    synchronized JSONObject shippingConfig() {
        JSONObject out = new JSONObject();
        // Shipping counts as enabled unless the seed settings say otherwise.
        put(out, "shipping_enabled", settings.optBoolean("shipping_enabled", true));
        return out;
    }

    synchronized JSONArray categories() {
        JSONArray out = new JSONArray();
        for (JSONObject c : categories) {
            JSONObject row = new JSONObject();
            put(row, "id", c.optInt("id"));
            put(row, "name", c.optString("name", ""));
            out.put(row);
        }
        return out;
    }

    /**
     * The reply copy hides the "active" flag and adds the category's name, or "" when the category
     * id matches no category.
     */
    private JSONObject productView(JSONObject p) {
        JSONObject out = copy(p);
        out.remove("active");
        JSONObject category = byId(categories, p.optInt("category_id"));
        put(out, "category_name", category == null ? "" : category.optString("name", ""));
        return out;
    }

    /**
     * Each filter is optional: products count as active unless marked otherwise, the category is
     * compared as the text of the product's integer category_id, and the search text must appear
     * inside the lower-cased name, subtitle, features and brand joined by spaces.
     */
    synchronized JSONArray products(String categoryId, String search) {
        String text = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (JSONObject p : products) {
            if (!p.optBoolean("active", true)) {
                continue;
            }
            // A category id such as "03" does not match category 3, because the comparison is on
            // text.
            if (categoryId != null && !categoryId.trim().isEmpty()
                    && !categoryId.trim().equals(String.valueOf(p.optInt("category_id")))) {
                continue;
            }
            if (!text.isEmpty()) {
                String hay = (p.optString("name", "") + " " + p.optString("subtitle", "") + " "
                        + p.optString("features", "") + " " + p.optString("brand", "")).toLowerCase(Locale.ROOT);
                if (!hay.contains(text)) {
                    continue;
                }
            }
            out.put(productView(p));
        }
        return out;
    }

    /**
     * An inactive product is refused exactly like a missing one.
     */
    synchronized JSONObject product(int id) {
        JSONObject p = byId(products, id);
        if (p == null || !p.optBoolean("active", true)) {
            throw new Refused("商品不存在");
        }
        return productView(p);
    }

    /**
     * Copies keep the list's order, which for models and specs is their sort_order from the
     * constructor.
     */
    private static JSONArray rowsFor(List<JSONObject> list, String key, int value) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            if (o.optInt(key) == value) {
                out.put(copy(o));
            }
        }
        return out;
    }

    synchronized JSONArray models(int productId) {
        return rowsFor(models, "product_id", productId);
    }

    synchronized JSONArray specs(int productId) {
        return rowsFor(specs, "product_id", productId);
    }

    synchronized JSONArray shippingRates() {
        JSONArray out = new JSONArray();
        for (JSONObject r : rates) {
            out.put(copy(r));
        }
        return out;
    }

    // ------------------------------------------------------------------ coupons

    synchronized JSONArray publicCoupons(String base) {
        // Coupons count as public and active unless their flags say otherwise; discount and
        // min_amount go out exactly as stored, number or string.
        JSONArray out = new JSONArray();
        for (JSONObject c : coupons) {
            if (c.optBoolean("is_public", true) && c.optBoolean("active", true)) {
                JSONObject row = new JSONObject();
                put(row, "id", c.optInt("id"));
                put(row, "title", c.optString("title", ""));
                put(row, "image_url", absolute(base, c.optString("image_url", "")));
                put(row, "discount", c.opt("discount"));
                put(row, "min_amount", c.opt("min_amount"));
                out.put(row);
            }
        }
        return out;
    }

    /**
     * Lists every coupon the user holds, used or not and active or not; a user coupon whose coupon
     * row is gone is skipped. The id in each row is the user coupon's id, with the coupon's own id
     * under coupon_id.
     */
    synchronized JSONArray userCoupons(String userId, String base) {
        JSONArray out = new JSONArray();
        int uid = intOf(userId);
        for (JSONObject uc : userCoupons) {
            if (uc.optInt("user_id") != uid) {
                continue;
            }
            JSONObject c = byId(coupons, uc.optInt("coupon_id"));
            if (c == null) {
                continue;
            }
            JSONObject row = new JSONObject();
            put(row, "id", uc.optInt("id"));
            put(row, "coupon_id", c.optInt("id"));
            put(row, "used", uc.optInt("used"));
            put(row, "title", c.optString("title", ""));
            put(row, "discount", c.opt("discount"));
            put(row, "min_amount", c.opt("min_amount"));
            put(row, "image_url", absolute(base, c.optString("image_url", "")));
            put(row, "claimed_at", uc.optString("claimed_at", ""));
            out.put(row);
        }
        return out;
    }

    /**
     * Needs an existing user and an active public coupon, and refuses a second claim of the same
     * coupon by the same user; the new user coupon starts unused with no order number.
     */
    synchronized JSONObject claimCoupon(String userId, int couponId) {
        JSONObject user = byId(users, intOf(userId));
        if (user == null) {
            throw new Refused("请先登录");
        }
        JSONObject c = byId(coupons, couponId);
        if (c == null || !c.optBoolean("active", true) || !c.optBoolean("is_public", true)) {
            throw new Refused("优惠券不存在");
        }
        for (JSONObject uc : userCoupons) {
            if (uc.optInt("user_id") == user.optInt("id") && uc.optInt("coupon_id") == couponId) {
                throw new Refused("您已领取过该优惠券");
            }
        }
        JSONObject uc = new JSONObject();
        put(uc, "id", nextId(userCoupons));
        put(uc, "user_id", user.optInt("id"));
        put(uc, "coupon_id", couponId);
        put(uc, "used", 0);
        put(uc, "used_order_no", "");
        put(uc, "claimed_at", now());
        userCoupons.add(uc);
        JSONObject out = new JSONObject();
        put(out, "user_coupon_id", uc.optInt("id"));
        put(out, "coupon_id", couponId);
        put(out, "message", "领取成功");
        return out;
    }

    /**
     * Keeps only the user's unused coupons that are still active and whose min_amount does not
     * exceed the total. For example, with total 100, a coupon with minimum 50 and discount 10 is
     * offered and one with minimum 150 and discount 30 is not.
     */
    synchronized JSONArray availableCoupons(String userId, double total) {
        List<JSONObject> rows = new ArrayList<>();
        int uid = intOf(userId);
        for (JSONObject uc : userCoupons) {
            if (uc.optInt("user_id") != uid || uc.optInt("used") != 0) {
                continue;
            }
            JSONObject c = byId(coupons, uc.optInt("coupon_id"));
            if (c == null || !c.optBoolean("active", true) || num(c.opt("min_amount")) > total) {
                continue;
            }
            JSONObject row = new JSONObject();
            put(row, "id", c.optInt("id"));
            put(row, "user_coupon_id", uc.optInt("id"));
            put(row, "title", c.optString("title", ""));
            put(row, "discount", c.opt("discount"));
            put(row, "min_amount", c.opt("min_amount"));
            rows.add(row);
        }
        // Best first: the app applies the first one by itself.
        rows.sort((a, b) -> Double.compare(num(b.opt("discount")), num(a.opt("discount"))));
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            out.put(row);
        }
        return out;
    }

    // ------------------------------------------------------------------ accounts

    synchronized void sendCode(String target) {
        // The account key is the same one login and register derive, so a code sent to "A@x" can
        // be used as "a@x".
        String key = account(target);
        if (key.isEmpty()) {
            throw new Refused("请输入手机号或邮箱");
        }
        // Zero-padded to six digits: a draw of 4821 gives "004821". Sending again replaces any
        // code still waiting for that account.
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        pendingCodes.put(key, code);
        sentCodes.put(key, code);
        // The code is only printed on the server console and kept for lastCode; nothing here
        // delivers it elsewhere.
        System.out.println("[backend] code for " + key + ": " + code);
    }

    /**
     * Returns null when no code was ever sent to that account; unlike pendingCodes, this map keeps
     * a code after it is used.
     */
    synchronized String lastCode(String target) {
        return sentCodes.get(account(target));
    }

    /** Refuses a wrong or empty code; the caller drops the code once the request succeeds. */
    private void checkCode(String key, String code) {
        // The code sent is compared after trimming, so " 004821 " matches; an account with no
        // pending code refuses every code.
        String expected = pendingCodes.get(key);
        if (code == null || code.trim().isEmpty() || expected == null || !expected.equals(code.trim())) {
            throw new Refused("验证码错误");
        }
    }

    private JSONObject userByAccount(String key) {
        for (JSONObject u : users) {
            // E-mail accounts match case-insensitively; phone accounts must match exactly as
            // stored.
            if (key.contains("@") ? key.equalsIgnoreCase(u.optString("email", "")) : key.equals(u.optString("phone", ""))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Appends the new user at once, with the next free id and empty profile fields.
     */
    private JSONObject newUser(String phone, String email, String name) {
        JSONObject u = new JSONObject();
        put(u, "id", nextId(users));
        put(u, "phone", phone);
        put(u, "email", email);
        put(u, "name", name);
        put(u, "address", "");
        put(u, "landline", "");
        put(u, "avatar", "");
        put(u, "wechat_openid", "");
        put(u, "created_at", now());
        users.add(u);
        return u;
    }

    /**
     * The id goes out twice, as "id" and as "user_id", so readers of either key find it.
     */
    private static JSONObject userFields(JSONObject u) {
        JSONObject out = new JSONObject();
        put(out, "id", u.optInt("id"));
        put(out, "user_id", u.optInt("id"));
        put(out, "name", u.optString("name", ""));
        put(out, "phone", u.optString("phone", ""));
        put(out, "email", u.optString("email", ""));
        put(out, "address", u.optString("address", ""));
        put(out, "landline", u.optString("landline", ""));
        put(out, "avatar", u.optString("avatar", ""));
        return out;
    }

    /**
     * The checks run in a fixed order: empty account, wrong code, unknown user. The code is
     * removed only after all three pass, so a failed attempt leaves it usable.
     */
    synchronized JSONObject login(String target, String code) {
        String key = account(target);
        if (key.isEmpty()) {
            throw new Refused("请输入手机号或邮箱");
        }
        checkCode(key, code);
        JSONObject u = userByAccount(key);
        if (u == null) {
            throw new Refused("用户不存在，请先注册");
        }
        pendingCodes.remove(key);
        JSONObject out = userFields(u);
        put(out, "message", "登录成功");
        return out;
    }

    /**
     * When an e-mail is given it becomes the account and the phone is ignored; otherwise the phone
     * is used. Only that one value is stored on the new user, and the name defaults to the account
     * itself.
     */
    synchronized JSONObject register(String phone, String email, String code, String name) {
        String key = account(email != null && !email.trim().isEmpty() ? email : phone);
        if (key.isEmpty()) {
            throw new Refused("请输入手机号或邮箱");
        }
        checkCode(key, code);
        if (userByAccount(key) != null) {
            throw new Refused(key.contains("@") ? "该邮箱已注册" : "该手机号已注册");
        }
        pendingCodes.remove(key);
        String userName = name == null || name.trim().isEmpty() ? key : name.trim();
        JSONObject u = key.contains("@") ? newUser("", key, userName) : newUser(key, "", userName);
        JSONObject out = userFields(u);
        put(out, "message", "注册成功");
        return out;
    }

    /**
     * The openid is derived from the code alone, so the same code always maps to the same user;
     * the loop keeps the last matching user, and a new user named 微信用户 is created when none
     * matches.
     */
    synchronized JSONObject wechatLogin(String code) {
        if (code == null || code.trim().isEmpty()) {
            throw new Refused("缺少授权码");
        }
        String openid = "wx_" + code.trim();
        JSONObject u = null;
        for (JSONObject x : users) {
            if (openid.equals(x.optString("wechat_openid", ""))) {
                u = x;
            }
        }
        if (u == null) {
            u = newUser("", "", "微信用户");
            put(u, "wechat_openid", openid);
        }
        JSONObject user = new JSONObject();
        put(user, "id", u.optInt("id"));
        put(user, "name", u.optString("name", ""));
        put(user, "phone", u.optString("phone", ""));
        put(user, "email", u.optString("email", ""));
        put(user, "avatar", u.optString("avatar", ""));
        JSONObject out = new JSONObject();
        put(out, "user", user);
        // The token is built only from the user's id and the hash of the openid, so repeating a
        // login returns the same token.
        put(out, "token", "wx-token-" + u.optInt("id") + "-" + Integer.toHexString(openid.hashCode()));
        return out;
    }

    /** The user, with the fields again under "data" (both readers in the app look there). */
    synchronized JSONObject userInfo(String userId) {
        // The reply carries the user's fields at the top level and again under "data", with
        // "success" set on the outer object.
        JSONObject u = byId(users, intOf(userId));
        if (u == null) {
            throw new Refused("用户不存在");
        }
        JSONObject inner = userFields(u);
        put(inner, "success", true);
        put(inner, "data", userFields(u));
        return inner;
    }

    /**
     * Only name, phone, landline and address can change, and only to non-blank values: a blank or
     * missing field keeps the old value, so nothing can be cleared here.
     */
    synchronized JSONObject updateUser(JSONObject body) {
        JSONObject u = byId(users, intOf(body.opt("user_id")));
        if (u == null) {
            throw new Refused("用户不存在");
        }
        for (String key : new String[] {"name", "phone", "landline", "address"}) {
            String v = body.optString(key, "").trim();
            if (!v.isEmpty()) {
                put(u, key, v);
            }
        }
        JSONObject out = userFields(u);
        put(out, "message", "保存成功");
        return out;
    }

    // ------------------------------------------------------------------ cart

    synchronized JSONObject cartAdd(JSONObject body) {
        int uid = intOf(body.opt("user_id"));
        if (byId(users, uid) == null) {
            throw new Refused("请先登录");
        }
        int pid = intOf(body.opt("product_id"));
        JSONObject p = byId(products, pid);
        if (p == null) {
            throw new Refused("商品不存在");
        }
        // A missing, zero or negative quantity counts as 1.
        int qty = Math.max(1, intOf(body.opt("quantity")));
        String spec = body.optString("spec", "");
        // A "price" key in the body wins even if its value is unreadable, which then reads as 0;
        // without the key the product's own price is used.
        double price = body.has("price") ? num(body.opt("price")) : num(p.opt("price"));
        for (JSONObject row : cart) {
            if (row.optInt("user_id") == uid && row.optInt("product_id") == pid && row.optString("spec", "").equals(spec)) {
                put(row, "quantity", row.optInt("quantity") + qty);
                put(row, "price", money(price));
                JSONObject out = new JSONObject();
                put(out, "id", row.optInt("id"));
                put(out, "quantity", row.optInt("quantity"));
                return out;
            }
        }
        JSONObject row = new JSONObject();
        put(row, "id", nextId(cart));
        put(row, "user_id", uid);
        put(row, "product_id", pid);
        // A name or image sent by the app wins; an empty or missing one falls back to the
        // product's.
        put(row, "product_name", body.optString("product_name", "").isEmpty() ? p.optString("name", "") : body.optString("product_name", ""));
        put(row, "product_image", body.optString("product_image", "").isEmpty() ? p.optString("image_url", "") : body.optString("product_image", ""));
        put(row, "spec", spec);
        put(row, "price", money(price));
        put(row, "quantity", qty);
        put(row, "created_at", now());
        cart.add(row);
        JSONObject out = new JSONObject();
        put(out, "id", row.optInt("id"));
        put(out, "quantity", qty);
        return out;
    }

    /**
     * Sets the exact quantity given; anything below 1 is refused rather than removing the row.
     */
    synchronized JSONObject cartUpdate(int id, int quantity) {
        JSONObject row = byId(cart, id);
        if (row == null) {
            throw new Refused("购物车商品不存在");
        }
        if (quantity < 1) {
            throw new Refused("数量无效");
        }
        put(row, "quantity", quantity);
        JSONObject out = new JSONObject();
        put(out, "id", id);
        put(out, "quantity", quantity);
        return out;
    }

    synchronized JSONObject cartRemove(int id) {
        JSONObject row = byId(cart, id);
        if (row == null) {
            throw new Refused("购物车商品不存在");
        }
        cart.remove(row);
        JSONObject out = new JSONObject();
        put(out, "id", id);
        return out;
    }

    /**
     * Rows come back in the order they were added to the cart.
     */
    synchronized JSONArray cartList(String userId) {
        JSONArray out = new JSONArray();
        int uid = intOf(userId);
        for (JSONObject row : cart) {
            if (row.optInt("user_id") == uid) {
                JSONObject item = new JSONObject();
                put(item, "id", row.optInt("id"));
                put(item, "product_id", row.optInt("product_id"));
                put(item, "product_name", row.optString("product_name", ""));
                put(item, "spec", row.optString("spec", ""));
                put(item, "price", row.opt("price"));
                put(item, "quantity", row.optInt("quantity"));
                put(item, "product_image", row.optString("product_image", ""));
                out.put(item);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ orders

    private JSONObject orderByNo(String orderNo) {
        // Deleted orders are invisible to every lookup made through this helper.
        for (JSONObject o : orders) {
            if (o.optString("order_no", "").equals(orderNo) && !o.optBoolean("deleted", false)) {
                return o;
            }
        }
        return null;
    }

    /**
     * "SO", the local time to the second, then the counter's last three digits padded to three
     * places, so the 1001st order ends in "001".
     */
    private String newOrderNo() {
        orderSeq++;
        return "SO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%03d", orderSeq % 1000);
    }

    /**
     * Items come either as a JSON array or as text holding one; the form also decides the order's
     * source below, an array meaning buy_now and text meaning cart.
     */
    synchronized JSONObject createOrder(JSONObject body) {
        JSONArray items;
        Object rawItems = body.opt("items");
        try {
            if (rawItems instanceof JSONArray) {
                items = (JSONArray) rawItems;
            } else if (rawItems != null && !rawItems.toString().trim().isEmpty()) {
                items = new JSONArray(rawItems.toString());
            } else {
                items = new JSONArray();
            }
        } catch (JSONException e) {
            throw new Refused("商品信息格式错误");
        }
        if (items.length() == 0) {
            throw new Refused("订单没有商品");
        }
        int uid = intOf(body.opt("user_id"));
        JSONObject user = byId(users, uid);
        List<JSONObject> lines = new ArrayList<>();
        double itemsTotal = 0;
        // Item ids are unique across all orders: each new line takes the highest item id found in
        // any order, deleted ones included, plus one.
        int itemId = 0;
        for (JSONObject o : orders) {
            JSONArray its = o.optJSONArray("items");
            for (int i = 0; its != null && i < its.length(); i++) {
                itemId = Math.max(itemId, its.optJSONObject(i).optInt("id"));
            }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject in = items.optJSONObject(i);
            // An element that is not a JSON object refuses the whole order before anything is
            // stored.
            if (in == null) {
                throw new Refused("商品信息格式错误");
            }
            int pid = intOf(in.opt("product_id"));
            JSONObject p = byId(products, pid);
            // A product id that matches no product still makes a line, with price 0 unless the
            // line sends its own, and empty name and image unless sent.
            int qty = Math.max(1, intOf(in.opt("quantity")));
            double price = in.has("price") ? num(in.opt("price")) : (p == null ? 0 : num(p.opt("price")));
            String image = in.optString("product_image", in.optString("image_url", ""));
            if (image.isEmpty() && p != null) {
                image = p.optString("image_url", "");
            }
            String name = in.optString("product_name", "");
            if (name.isEmpty() && p != null) {
                name = p.optString("name", "");
            }
            JSONObject line = new JSONObject();
            put(line, "id", ++itemId);
            put(line, "product_id", pid);
            put(line, "product_name", name);
            put(line, "product_image", image);
            put(line, "spec", in.optString("spec", ""));
            put(line, "price", money(price));
            put(line, "quantity", qty);
            put(line, "total", money(price * qty));
            put(line, "reviewed", false);
            lines.add(line);
            itemsTotal += price * qty;
        }
        double shippingFee = num(body.opt("shipping_fee"));
        // The app's total_amount wins when present; otherwise the lines plus shipping are summed:
        // 30 × 2 plus 15 × 1 with a fee of 15 gives 90.
        double total = body.has("total_amount") ? num(body.opt("total_amount")) : itemsTotal + shippingFee;
        double discount = 0;
        int couponId = intOf(body.opt("coupon_id"));
        int userCouponId = intOf(body.opt("user_coupon_id"));
        JSONObject userCoupon = null;
        // A user_coupon_id is looked up first; otherwise the user's last claim of coupon_id is
        // used. Either way it must belong to this user, be unused, and have a min_amount no larger
        // than the total.
        if (couponId > 0 || userCouponId > 0) {
            userCoupon = byId(userCoupons, userCouponId);
            if (userCoupon == null) {
                for (JSONObject uc : userCoupons) {
                    if (uc.optInt("user_id") == uid && uc.optInt("coupon_id") == couponId) {
                        userCoupon = uc;
                    }
                }
            }
            JSONObject c = userCoupon == null ? null : byId(coupons, userCoupon.optInt("coupon_id"));
            if (c == null || userCoupon.optInt("user_id") != uid || userCoupon.optInt("used") != 0
                    || num(c.opt("min_amount")) > total) {
                throw new Refused("优惠券不可用");
            }
            discount = num(c.opt("discount"));
            couponId = c.optInt("id");
            userCouponId = userCoupon.optInt("id");
        }
        // The discount cannot take the amount below zero: total 90 with discount 10 gives 80, and
        // discount 100 on 90 gives 0.
        double payable = Math.max(0, total - discount);
        String source = rawItems instanceof JSONArray ? "buy_now" : "cart";
        String address = body.optString("address", "");
        String region = body.optString("region", "");
        String method = body.optString("delivery_method", "");

        String orderNo = newOrderNo();
        JSONObject o = new JSONObject();
        put(o, "id", nextId(orders));
        put(o, "order_no", orderNo);
        put(o, "user_id", uid);
        put(o, "user_name", body.optString("user_name", user == null ? "" : user.optString("name", "")));
        put(o, "user_phone", body.optString("user_phone", user == null ? "" : user.optString("phone", "")));
        put(o, "address", address);
        put(o, "landline", body.optString("landline", ""));
        put(o, "remark", body.optString("remark", ""));
        put(o, "note", body.optString("note", ""));
        put(o, "source", source);
        put(o, "region", region);
        put(o, "delivery_method", method);
        // Without a name from the app, any positive fee is named 国际运费 and a zero fee 免运费.
        put(o, "shipping_method_name", body.optString("shipping_method_name", shippingFee > 0 ? "国际运费" : "免运费"));
        put(o, "shipping_fee", money(shippingFee));
        // product_total holds the same total as above, which includes the shipping fee when the
        // app sent no total; updateOrder subtracts the old fee from it.
        put(o, "product_total", money(total));
        put(o, "coupon_id", couponId);
        put(o, "user_coupon_id", userCouponId);
        put(o, "coupon_discount", money(discount));
        put(o, "total_amount", money(payable));
        put(o, "status", "pending");
        put(o, "tracking_number", "");
        put(o, "carrier", "");
        put(o, "created_at", now());
        put(o, "paid_at", "");
        put(o, "updated_at", now());
        put(o, "deleted", false);
        JSONArray its = new JSONArray();
        for (JSONObject line : lines) {
            its.put(line);
        }
        put(o, "items", its);
        orders.add(o);

        // The coupon is marked used only after the order is stored, and it records the order
        // number it went to.
        if (userCoupon != null) {
            put(userCoupon, "used", 1);
            put(userCoupon, "used_order_no", orderNo);
        }
        // Each cart row for the same product and spec is removed whole, whatever the quantity
        // ordered.
        if ("cart".equals(source)) {
            // The ordered lines leave the user's cart.
            for (JSONObject line : lines) {
                cart.removeIf(row -> row.optInt("user_id") == uid
                        && row.optInt("product_id") == line.optInt("product_id")
                        && row.optString("spec", "").equals(line.optString("spec", "")));
            }
        }

        JSONObject out = new JSONObject();
        put(out, "order_no", orderNo);
        put(out, "order_id", o.optInt("id"));
        put(out, "status", "pending");
        // This reply sends amounts as two-decimal text, while the stored order holds numbers.
        put(out, "total_amount", money2(payable));
        put(out, "coupon_discount", money2(discount));
        return out;
    }

    /**
     * "paid" is derived from the status: everything except pending and cancelled counts as paid.
     * Region and method are repeated under the names the order screens read, with shipping details
     * grouped under "logistics".
     */
    private JSONObject orderView(JSONObject o) {
        JSONObject out = copy(o);
        out.remove("deleted");
        String status = o.optString("status", "");
        put(out, "paid", !"pending".equals(status) && !"cancelled".equals(status));
        put(out, "shipping_region", o.optString("region", ""));
        put(out, "shipping_method", o.optString("delivery_method", ""));
        JSONObject logistics = new JSONObject();
        put(logistics, "shipping_method_name", o.optString("shipping_method_name", ""));
        put(logistics, "tracking_number", o.optString("tracking_number", ""));
        put(logistics, "carrier", o.optString("carrier", ""));
        put(out, "logistics", logistics);
        return out;
    }

    /** The orders sent to that phone, or placed by the account with that phone; newest first. */
    synchronized JSONArray ordersByPhone(String phone) {
        // A blank phone gives an empty list rather than a refusal.
        JSONArray out = new JSONArray();
        String p = phone == null ? "" : phone.trim();
        if (p.isEmpty()) {
            return out;
        }
        // The value goes to userByAccount untouched, so a value containing "@" matches a user by
        // e-mail instead of by phone.
        JSONObject user = userByAccount(p);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.optBoolean("deleted", false)) {
                continue;
            }
            if (p.equals(o.optString("user_phone", "")) || (user != null && o.optInt("user_id") == user.optInt("id"))) {
                found.add(o);
            }
        }
        // Reversing first, then sorting stably by created_at descending, puts orders made in the
        // same second in newest-added-first order.
        Collections.reverse(found);
        found.sort((a, b) -> b.optString("created_at", "").compareTo(a.optString("created_at", "")));
        for (JSONObject o : found) {
            out.put(orderView(o));
        }
        return out;
    }

    synchronized JSONObject orderDetail(String orderNo) {
        JSONObject o = orderByNo(orderNo);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return orderView(o);
    }

    /** The fee table the app's order screen uses for a region and delivery method. */
    static int regionFee(String region, String method) {
        // Regions are tested in this order and the first match wins, so any region text containing
        // 中国 takes the first branch. For example 香港 with 陆运 costs 30 and with any other method 45;
        // a region matching none of these costs 50 with 国际物流 and 80 otherwise.
        String r = region == null ? "" : region;
        String m = method == null ? "" : method;
        if (r.contains("中国")) {
            return "快递".equals(m) ? 0 : 15;
        }
        if (r.contains("台湾")) {
            return "海运".equals(m) ? 25 : 40;
        }
        if (r.contains("香港")) {
            return "陆运".equals(m) ? 30 : 45;
        }
        if (r.contains("马来西亚") || r.contains("新加坡")) {
            return "国际物流".equals(m) ? 40 : 60;
        }
        return "国际物流".equals(m) ? 50 : 80;
    }

    /**
     * Only pending orders can change. The region and method come from the body, else from an
     * address tag "[region/method] …", else from the order as stored, and the fee is looked up
     * again from the table above.
     */
    synchronized JSONObject updateOrder(JSONObject body) {
        JSONObject o = orderByNo(body.optString("order_no", ""));
        if (o == null) {
            throw new Refused("订单不存在");
        }
        if (!"pending".equals(o.optString("status"))) {
            throw new Refused("只有待支付订单可以修改");
        }
        String address = body.optString("address", o.optString("address", ""));
        String region = body.optString("shipping_region", "");
        String method = body.optString("shipping_method", "");
        if ((region.isEmpty() || method.isEmpty()) && address.startsWith("[") && address.contains("]")) {
            // The split keeps at most two parts, so a method containing "/" stays whole; a tag
            // with no "/" gives a region only.
            String[] tag = address.substring(1, address.indexOf(']')).split("/", 2);
            if (region.isEmpty()) {
                region = tag[0].trim();
            }
            if (method.isEmpty() && tag.length > 1) {
                method = tag[1].trim();
            }
        }
        if (region.isEmpty()) {
            region = o.optString("region", "");
        }
        if (method.isEmpty()) {
            method = o.optString("delivery_method", "");
        }
        double oldFee = num(o.opt("shipping_fee"));
        double newFee = regionFee(region, method);
        // The old fee is swapped for the new: total 90 with old fee 15 and new fee 30 gives 105.
        // Taking off the old fee is floored at zero before the new one is added.
        double total = Math.max(0, num(o.opt("total_amount")) - oldFee) + newFee;
        double productTotal = Math.max(0, num(o.opt("product_total")) - oldFee) + newFee;
        for (String key : new String[] {"user_name", "user_phone", "landline"}) {
            // A key present in the body overwrites even with an empty value, unlike updateUser.
            if (body.has(key)) {
                put(o, key, body.optString(key, ""));
            }
        }
        put(o, "address", address);
        put(o, "region", region);
        put(o, "delivery_method", method);
        put(o, "shipping_fee", money(newFee));
        // The method name shows the fee with ¥, such as ¥30, or 免运费 when the new fee is zero.
        put(o, "shipping_method_name", newFee > 0 ? "¥" + money(newFee) : "免运费");
        put(o, "product_total", money(productTotal));
        put(o, "total_amount", money(total));
        put(o, "updated_at", now());
        JSONObject out = new JSONObject();
        put(out, "order_no", o.optString("order_no"));
        put(out, "shipping_fee", money(newFee));
        put(out, "total_amount", money2(total));
        return out;
    }

    synchronized JSONObject deleteOrder(String orderNo) {
        JSONObject o = orderByNo(orderNo);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        // The order stays in the list with "deleted" set, so it keeps its id and number but no
        // lookup finds it any more.
        put(o, "deleted", true);
        put(o, "updated_at", now());
        JSONObject out = new JSONObject();
        put(out, "order_no", orderNo);
        put(out, "message", "订单已删除");
        return out;
    }

    /**
     * Returns a copy of the first entry with that number, adding an empty "steps" array when the
     * entry has none; an unknown number is refused.
     */
    synchronized JSONObject tracking(String number) {
        for (JSONObject t : tracking) {
            if (t.optString("tracking_number", "").equals(number)) {
                JSONObject out = copy(t);
                if (out.optJSONArray("steps") == null) {
                    put(out, "steps", new JSONArray());
                }
                return out;
            }
        }
        throw new Refused("暂无物流信息");
    }

    // ------------------------------------------------------------------ reviews

    private JSONArray reviewsWhere(String key, int value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : reviews) {
            if (r.optInt(key) == value) {
                found.add(copy(r));
            }
        }
        // Reversed before the stable sort, so reviews from the same second come newest-added
        // first, as in ordersByPhone.
        Collections.reverse(found);
        found.sort((a, b) -> b.optString("created_at", "").compareTo(a.optString("created_at", "")));
        JSONArray out = new JSONArray();
        for (JSONObject r : found) {
            out.put(r);
        }
        return out;
    }

    synchronized JSONArray productReviews(int productId) {
        return reviewsWhere("product_id", productId);
    }

    synchronized JSONArray userReviews(String userId) {
        return reviewsWhere("user_id", intOf(userId));
    }

    /** Items not yet reviewed in the phone's orders (deleted and cancelled orders left out). */
    synchronized JSONArray reviewable(String phone) {
        JSONArray out = new JSONArray();
        // ordersByPhone is synchronized too; Java monitors are reentrant, so calling it while
        // holding the lock is allowed. Its rows are copies, so each stored order is looked up
        // again by number to read the live items.
        JSONArray mine = ordersByPhone(phone);
        for (int i = 0; i < mine.length(); i++) {
            JSONObject o = orderByNo(mine.optJSONObject(i).optString("order_no"));
            if (o == null || "cancelled".equals(o.optString("status"))) {
                continue;
            }
            JSONArray its = o.optJSONArray("items");
            for (int j = 0; its != null && j < its.length(); j++) {
                JSONObject it = its.optJSONObject(j);
                if (it.optBoolean("reviewed", false)) {
                    continue;
                }
                JSONObject row = new JSONObject();
                put(row, "product_id", it.optInt("product_id"));
                put(row, "product_name", it.optString("product_name", ""));
                put(row, "product_image", it.optString("product_image", ""));
                put(row, "spec", it.optString("spec", ""));
                put(row, "quantity", it.optInt("quantity"));
                put(row, "price", it.opt("price"));
                put(row, "order_no", o.optString("order_no"));
                put(row, "order_status", o.optString("status"));
                out.put(row);
            }
        }
        return out;
    }

    /**
     * The review text can come as "text" or as "content", and a blank one is refused.
     */
    synchronized JSONObject submitReview(JSONObject body) {
        JSONObject o = orderByNo(body.optString("order_no", ""));
        if (o == null) {
            throw new Refused("订单不存在");
        }
        String text = body.optString("text", body.optString("content", "")).trim();
        if (text.isEmpty()) {
            throw new Refused("请填写评价内容");
        }
        int productId = intOf(body.opt("product_id"));
        JSONArray its = o.optJSONArray("items");
        JSONObject item = null;
        for (int j = 0; its != null && j < its.length(); j++) {
            JSONObject it = its.optJSONObject(j);
            // With a product id, the first line of that product is chosen even if it is already
            // reviewed, and that case is refused below; without one, the first line not yet
            // reviewed is chosen.
            if (productId > 0 ? it.optInt("product_id") == productId : !it.optBoolean("reviewed", false)) {
                item = it;
                break;
            }
        }
        if (item == null || item.optBoolean("reviewed", false)) {
            // The message names the case: a product missing from the order, or otherwise nothing
            // left to review in it.
            throw new Refused(productId > 0 && item == null ? "订单中没有该商品" : "该订单已评价");
        }
        JSONObject user = byId(users, o.optInt("user_id"));
        // Ratings are clamped to 1 to 5, with 5 when none is sent: 0 gives 1 and 9 gives 5.
        int rating = Math.min(5, Math.max(1, body.has("rating") ? intOf(body.opt("rating")) : 5));
        JSONObject r = new JSONObject();
        put(r, "id", nextId(reviews));
        put(r, "order_no", o.optString("order_no"));
        put(r, "product_id", item.optInt("product_id"));
        put(r, "product_name", item.optString("product_name", ""));
        put(r, "user_id", o.optInt("user_id"));
        put(r, "user_name", user != null ? user.optString("name", "") : o.optString("user_name", ""));
        put(r, "rating", rating);
        put(r, "content", text);
        put(r, "reply", "");
        put(r, "created_at", now());
        reviews.add(r);
        // Marking the stored line keeps reviewable from offering it again and refuses a second
        // review of it.
        put(item, "reviewed", true);
        JSONObject out = new JSONObject();
        put(out, "review_id", r.optInt("id"));
        put(out, "product_id", item.optInt("product_id"));
        put(out, "message", "评价成功");
        return out;
    }

    // ------------------------------------------------------------------ payment stand-in

    /** One order, or the order list's batch payment: order numbers joined by commas, paid as one sum. */
    synchronized JSONObject payableOrder(String orderNo) {
        double total = 0;
        // The limit -1 keeps empty pieces, so a doubled or trailing comma yields an empty number
        // that matches no order and refuses the whole batch; "SO1,SO2" adds both orders' stored
        // totals.
        for (String no : orderNo.split(",", -1)) {
            JSONObject o = orderByNo(no);
            if (o == null) {
                throw new Refused("订单不存在");
            }
            total += num(o.opt("total_amount"));
        }
        JSONObject out = new JSONObject();
        put(out, "order_no", orderNo);
        put(out, "total_amount", money2(total));
        return out;
    }
}
