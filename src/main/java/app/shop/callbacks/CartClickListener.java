/*
 * Handles CartActivity clicks: mode 0 closes the cart, and any other mode turns the checked cart
 * items into an order request. Checkout builds an item array and a summed total from the selected
 * entries and adds the user's stored name and phone. It then sends createOrder with a
 * ViewGroupHelper holding the cart, the two-decimal total and the item array, matching what
 * ActionRunnable mode 0 casts them to.
 */
package app.shop.callbacks;

import android.view.View;
import android.widget.Toast;

import com.telvario.shop.CartActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/** CartActivity 点击：返回 (mode 0) 或结算 */
public final class CartClickListener implements View.OnClickListener {
    public final int mode; // selects the action
    public final CartActivity activity;

    public CartClickListener(CartActivity activity, int mode) { this.activity = activity; this.mode = mode; }
    @Override
    public void onClick(View v) {
        CartActivity cart = activity;
        switch (mode) {
        case 0: {
            int i = CartActivity.requestCode;
            cart.finish();
            break;
        }
        default: {
            int i = CartActivity.requestCode;
            ArrayList<JSONObject> selected = new ArrayList<>();
            for (int idx = 0; idx < cart.items.size(); idx++) {
                // checked may be shorter than items; indexes past its end count as unchecked
                // instead of throwing.
                if (idx < cart.checked.length && cart.checked[idx]) {
                    selected.add((JSONObject) cart.items.get(idx));
                }
            }
            if (selected.isEmpty()) {
                Toast.makeText(cart, "请选择至少一件商品", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                org.json.JSONArray orderItems = new org.json.JSONArray();
                double totalAmount = 0;
                for (JSONObject item : selected) {
                    JSONObject orderItem = new JSONObject();
                    orderItem.put("product_id", item.optString("product_id"));
                    orderItem.put("product_name", item.optString("product_name", "商品"));
                    orderItem.put("spec", item.optString("spec", ""));
                    orderItem.put("price", item.optDouble("price", 0));
                    orderItem.put("quantity", item.optInt("quantity", 1));
                    // A missing price counts as 0 and a missing quantity as 1. Price 19.9 at
                    // quantity 2 plus price 5 at quantity 1 gives line totals 39.8 and 5 and an
                    // order total of 44.8, sent to the helper as "44.80".
                    orderItem.put("total", item.optDouble("price", 0) * item.optInt("quantity", 1));
                    orderItem.put("image_url", item.optString("product_image", ""));
                    orderItems.put(orderItem);
                    totalAmount += item.optDouble("price", 0) * item.optInt("quantity", 1);
                }
                StringBuilder cartIds = new StringBuilder();
                for (JSONObject item : selected) {
                    if (cartIds.length() > 0) cartIds.append(',');
                    cartIds.append(item.optInt("id", 0));
                }
                JSONObject body = new JSONObject();
                body.put("user_id", cart.userId);
                body.put("user_name", cart.prefs.getString("name", ""));
                body.put("user_phone", cart.prefs.getString("phone", ""));
                // items goes into the body as a JSON string, not as a nested array.
                body.put("items", orderItems.toString());
                body.put("total_amount", totalAmount);
                body.put("note", "来自购物车结算");
                Toast.makeText(cart, "正在创建订单...", Toast.LENGTH_SHORT).show();
                String totalStr = String.format("%.2f", totalAmount);
                ApiClient.getInstance().createOrder(body, new ViewGroupHelper(cart, totalStr, orderItems, 0));
            } catch (Exception e) {
                Toast.makeText(cart, "结算失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        }
    }
}
