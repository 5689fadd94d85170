/*
 * Backs three list screens with one BaseAdapter, chosen by kind: 0 reads CartActivity.cartItems, 1
 * reads FavoritesActivity.favorites, and any other value reads
 * SelectReviewProductActivity.products. getCount, getItem and getView all cast activity by the
 * same kind, so the activity passed in must match it. Each row is a JSONObject whose fields fill a
 * recycled or newly inflated layout. getView attaches fresh click listeners that carry this
 * adapter and the row position or id. updateCartQuantity sends a cart change to the server through
 * ApiClient.
 */
package app.shop.callbacks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvario.shop.CartActivity;
import com.telvario.shop.FavoritesActivity;
import com.telvario.shop.R;
import com.telvario.shop.SelectReviewProductActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public final class ItemAdapter extends BaseAdapter {
    /**
     * Selects the data source and row layout, and cannot change after construction.
     */
    public final int kind;
    public final Activity activity;

    public ItemAdapter(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Posts the new quantity for one cart row, and CartCallback handles the reply. Any
     * exception while building or posting the body is swallowed, so the caller gets no signal of
     * failure.
     */
    public void updateCartQuantity(int id, int quantity) {
        try {
            JSONObject body = new JSONObject();
            body.put("id", id);
            body.put("quantity", quantity);
            // For id 7 and quantity 3 the body sent is {"id":7,"quantity":3}.
            ApiClient.getInstance().postJson("/api/cart/update", body, new CartCallback(this, 1));
        } catch (Exception e) {
        }
    }

    @Override
    public final int getCount() {
        // The list size is read on every call rather than cached, so the count follows whatever
        // the activity's list holds at that moment.
        switch (kind) {
            case 0:  return ((CartActivity) activity).cartItems.size();
            case 1:  return ((FavoritesActivity) activity).favorites.size();
            default: return ((SelectReviewProductActivity) activity).products.size();
        }
    }

    @Override
    public final Object getItem(final int pos) {
        switch (kind) {
            case 0:  return ((CartActivity) activity).cartItems.get(pos);
            case 1:  return ((FavoritesActivity) activity).favorites.get(pos);
            default: return ((SelectReviewProductActivity) activity).products.get(pos);
        }
    }

    @Override
    public final long getItemId(final int pos) {
        // Position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return pos;
    }

    @Override
    public final View getView(final int pos, View convertView, final ViewGroup parent) {
        switch (kind) {
            case 0:
                final CartActivity cartActivity = (CartActivity) activity;
                View cartRow = convertView;
                // Reuses convertView when the list hands one back and inflates only when it is
                // null; the null parent means the layout's root gets no layout params from the
                // list.
                if (cartRow == null) {
                    cartRow = cartActivity.getLayoutInflater().inflate(R.layout.item_cart, (ViewGroup) null);
                }
                // The item is fetched by pos on every bind, so the row reflects the list as it is
                // when drawn.
                final JSONObject item = (JSONObject) cartActivity.cartItems.get(pos);
                CheckBox checkbox = cartRow.findViewById(R.id.checkbox);
                ImageView imageView = cartRow.findViewById(R.id.product_image);
                TextView nameView = cartRow.findViewById(R.id.product_name);
                TextView specView = cartRow.findViewById(R.id.product_spec);
                TextView priceView = cartRow.findViewById(R.id.product_price);
                TextView quantityView = cartRow.findViewById(R.id.quantity);
                final View minus = cartRow.findViewById(R.id.minus);
                final View plus = cartRow.findViewById(R.id.plus);
                final View productItem = cartRow.findViewById(R.id.product_item);
                final String productImage = item.optString("product_image", "");
                if (!productImage.isEmpty()) {
                    // Values starting with "http" (https included) are kept as they are, and
                    // others get BASE_URL in front, e.g. "/img/a.jpg" becomes BASE_URL +
                    // "/img/a.jpg".
                    final String fullUrl = productImage.startsWith("http") ? productImage : ApiClient.BASE_URL + productImage;
                    final RequestCreator request = Picasso.get().load(fullUrl);
                    // The placeholder shows while loading and again if the load fails.
                    request.placeholder(R.drawable.product_placeholder);
                    request.error(R.drawable.product_placeholder);
                    request.into(imageView);
                } else {
                    // Sets the placeholder explicitly so a recycled row does not keep the previous
                    // item's image.
                    imageView.setImageResource(R.drawable.product_placeholder);
                }
                nameView.setText(item.optString("product_name", "商品"));
                String spec = item.optString("spec", "");
                specView.setText(spec.isEmpty() ? "默认规格" : spec);
                // Concatenates the double directly, so a price of 12 shows as "¥12.0" and 12.5 as
                // "¥12.5".
                priceView.setText("¥" + item.optDouble("price", 0.0));
                final int quantity = item.optInt("quantity", 1);
                quantityView.setText(String.valueOf(quantity));
                final boolean[] selectedItems = cartActivity.selectedItems;
                // Guards against a selection array shorter than the list: rows past its end show
                // unchecked instead of throwing.
                checkbox.setChecked((pos < selectedItems.length ? selectedItems[pos] : false));
                // Listeners are replaced on every bind because a recycled row would otherwise act
                // on the item it showed before.
                checkbox.setOnClickListener(new ClickAction(this, pos, checkbox, 0));
                // A missing id falls back to 0, and the quantity and item listeners receive that
                // value.
                final int id = item.optInt("id", 0);
                minus.setOnClickListener(new QuantityClickListener(this, quantity, id, pos, 0));
                plus.setOnClickListener(new QuantityClickListener(this, id, quantity, pos, 1));
                productItem.setOnClickListener(new ItemClickListener(this, id, 0));
                return cartRow;
            case 1:
                final FavoritesActivity favoritesActivity = (FavoritesActivity) activity;
                View favoriteRow = convertView;
                if (favoriteRow == null) {
                    favoriteRow = favoritesActivity.getLayoutInflater().inflate(R.layout.item_favorite, (ViewGroup) null);
                }
                final JSONObject favorite = (JSONObject) favoritesActivity.favorites.get(pos);
                ImageView favoriteImageView = favoriteRow.findViewById(R.id.fav_image);
                TextView favoriteNameView = favoriteRow.findViewById(R.id.fav_name);
                TextView favoritePriceView = favoriteRow.findViewById(R.id.fav_price);
                View addToCartButton = favoriteRow.findViewById(R.id.add_to_cart);
                final String favoriteImageUrl = favorite.optString("image_url", "");
                if (!favoriteImageUrl.isEmpty()) {
                    final String fullUrl = favoriteImageUrl.startsWith("http") ? favoriteImageUrl : ApiClient.BASE_URL + favoriteImageUrl;
                    final RequestCreator request = Picasso.get().load(fullUrl);
                    request.placeholder(R.drawable.product_placeholder);
                    request.error(R.drawable.product_placeholder);
                    request.into(favoriteImageView);
                } else {
                    favoriteImageView.setImageResource(R.drawable.product_placeholder);
                }
                favoriteNameView.setText(favorite.optString("name", "商品"));
                // Unlike the cart row, the price is read as a string and shown unformatted; a
                // missing price shows "¥0".
                favoritePriceView.setText("¥" + favorite.optString("price", "0"));
                // The product id is kept as a string; an absent id yields "", which both listeners
                // receive unchanged.
                final String productId = favorite.optString("id", "");
                // Tapping the row opens ProductDetailActivity for productId through action 0 of
                // ActionClickListener.
                favoriteRow.setOnClickListener(new ActionClickListener(this, productId, 0));
                addToCartButton.setOnClickListener(new ClickAction(pos, 1, productId, this));
                return favoriteRow;
            default:
                final SelectReviewProductActivity selectActivity = (SelectReviewProductActivity) activity;
                View productRow = convertView;
                if (productRow == null) {
                    productRow = selectActivity.getLayoutInflater().inflate(R.layout.item_reviewable, (ViewGroup) null);
                }
                // Any exception while binding is swallowed and the row is returned as it stands.
                try {
                    JSONObject product = (JSONObject) selectActivity.products.get(pos);
                    ImageView orderImageView = productRow.findViewById(R.id.order_image);
                    TextView orderNameView = productRow.findViewById(R.id.order_name);
                    TextView orderNoView = productRow.findViewById(R.id.order_no);
                    TextView statusView = productRow.findViewById(R.id.order_status);
                    orderNameView.setText(product.optString("product_name"));
                    orderNoView.setText("订单: " + product.optString("order_no"));
                    String orderStatus = product.optString("order_status");
                    // Maps order_status to a label; any value other than pending, paid or shipped,
                    // including an empty one, gets the last label.
                    statusView.setText(
                            "pending".equals(orderStatus) ? "待付款" :
                                    "paid".equals(orderStatus) ? "已付款" :
                                            "shipped".equals(orderStatus) ? "已发货" : "已完成"
                    );
                    String imageUrl = product.optString("product_image", "");
                    if (!imageUrl.isEmpty()) {
                        final String fullUrl = imageUrl.startsWith("http") ? imageUrl : ApiClient.BASE_URL + imageUrl;
                        // Starts a new thread on every bind to load this row's image with
                        // UiActionTask action 6.
                        new Thread(new UiActionTask(this, fullUrl, orderImageView, 6)).start();
                    } else {
                        orderImageView.setImageResource(R.drawable.product_placeholder);
                    }
                } catch (Exception e) {
                }
                return productRow;
        }
    }
}
