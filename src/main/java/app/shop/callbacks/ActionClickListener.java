/*
 * Click handler whose behavior is picked by action, with owner and value read differently in each
 * branch: 0 opens product details from a favorites row, 1 fills an EditText with a URL, 2 switches
 * the main screen's category and reloads, and any other value copies an order number to the
 * clipboard. The owner must be the type that its branch casts to, or onClick throws
 * ClassCastException.
 */
package app.shop.callbacks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvario.shop.FavoritesActivity;
import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.ProductDetailActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its required type depends on action: ItemAdapter for 0, EditText for 1, MainActivity for 2,
     * OrderDetailActivity otherwise.
     */
    public final Object owner;
    public final String value;

    public ActionClickListener(Object owner, String value, int action) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                String productId = this.value;
                FavoritesActivity favoritesActivity = (FavoritesActivity) ((ItemAdapter) this.owner).activity;
                Intent intent = new Intent(favoritesActivity, ProductDetailActivity.class);
                intent.putExtra("product_id", productId);
                favoritesActivity.startActivity(intent);
                return;
            case 1:
                EditText editText = (EditText) this.owner;
                String url = this.value;
                editText.setText(url);
                // Puts the cursor after the last character, e.g. a 22-character URL gives
                // selection 22.
                editText.setSelection(url.length());
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.categoryId = this.value;
                mainActivity.loadProducts(mainActivity.searchInput.getText().toString().trim());
                return;
            default:
                final OrderDetailActivity activity = (OrderDetailActivity) this.owner;
                String orderNo = this.value;
                ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("订单号", orderNo));
                Toast.makeText(activity, "✅ 订单号已复制", Toast.LENGTH_SHORT).show();
                return;
        }
    }

}
