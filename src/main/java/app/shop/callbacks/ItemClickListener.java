/*
 * Handles clicks for two list actions chosen by kind: kind 0 asks the server to remove a cart line
 * and hands the reply to CartCallback with the adapter, and any other kind tells a product detail
 * screen which thumbnail was chosen.
 */
package app.shop.callbacks;

import android.view.View;

import com.telvario.shop.ProductDetailActivity;

import org.json.JSONObject;

public final class ItemClickListener implements View.OnClickListener {

    // 0: remove the item from the cart, otherwise select a product thumbnail.
    public final int kind;
    public final Object data;
    public final int id;

    public ItemClickListener(Object data, int id, int kind) {
        this.kind = kind;
        this.data = data;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        Object data = this.data;
        switch (this.kind) {
            case 0:
                try {
                    JSONObject body = new JSONObject();
                    // The request body is only {"id": id}; an exception while building or sending
                    // it is caught, so the click then has no effect.
                    body.put("id", id);
                    ApiClient.getInstance().postJson("/api/cart/remove", body, new CartCallback((ItemAdapter) data, 0));
                } catch (Exception e) {
                }
                return;
            default:
                ((ProductDetailActivity) data).onThumbnailSelected(id);
        }
    }
}
