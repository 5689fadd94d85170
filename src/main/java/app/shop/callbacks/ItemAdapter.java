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

/**
 * One adapter serves three screens, and kind picks which activity list backs it: 0 is the cart, 1
 * is favorites, and any other value is the review-product picker. The activity must be of the
 * matching type, or every cast below throws ClassCastException.
 */
public final class ItemAdapter extends BaseAdapter {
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
            ApiClient.getInstance().postJson("/api/cart/update", body, new CartCallback(this, 1));
        } catch (Exception e) {
        }
    }

    @Override
    public final int getCount() {
        // Counts are read live from the activity's list on every call, so the activity has to call
        // notifyDataSetChanged after changing that list.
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
        // The row id is just the position, so ids are not stable when items are inserted or
        // removed.
        return pos;
    }

    @Override
    public final View getView(final int pos, View convertView, final ViewGroup parent) {
        switch (kind) {
            case 0:
                final CartActivity ca = (CartActivity) activity;
                View view = convertView;
                // A recycled row is reused when one is offered; a new row is inflated only when
                // convertView is null.
                if (view == null) {
                    view = ca.getLayoutInflater().inflate(R.layout.item_cart, (ViewGroup) null);
                }
                final JSONObject item = (JSONObject) ca.cartItems.get(pos);
                CheckBox checkbox = view.findViewById(R.id.checkbox);
                ImageView image = view.findViewById(R.id.product_image);
                TextView name = view.findViewById(R.id.product_name);
                TextView spec = view.findViewById(R.id.product_spec);
                TextView price = view.findViewById(R.id.product_price);
                TextView quantity = view.findViewById(R.id.quantity);
                final View minus = view.findViewById(R.id.minus);
                final View plus = view.findViewById(R.id.plus);
                final View productItem = view.findViewById(R.id.product_item);
                final String productImage = item.optString("product_image", "");
                if (!productImage.isEmpty()) {
                    // Paths not starting with "http" (which also covers "https") get the server
                    // base prepended. For example, "/img/a.jpg" becomes the base followed by
                    // "/img/a.jpg".
                    final String image2Url = productImage.startsWith("http") ? productImage : ApiClient.BASE_URL + productImage;
                    final RequestCreator request = Picasso.get().load(image2Url);
                    request.placeholder(R.drawable.product_placeholder);
                    request.error(R.drawable.product_placeholder);
                    request.into(image);
                } else {
                    // A recycled row may still show the previous item's picture, so the
                    // placeholder is set explicitly.
                    image.setImageResource(R.drawable.product_placeholder);
                }
                name.setText(item.optString("product_name", "商品"));
                String spec2 = item.optString("spec", "");
                // An empty spec shows a fixed default label instead of a blank line.
                spec.setText(spec2.isEmpty() ? "默认规格" : spec2);
                price.setText("¥" + item.optDouble("price", 0.0));
                final int quantity2 = item.optInt("quantity", 1);
                quantity.setText(String.valueOf(quantity2));
                final boolean[] j2 = ca.selectedItems;
                // selectedItems can be shorter than cartItems. Positions past its end show
                // unchecked instead of throwing.
                checkbox.setChecked((pos < j2.length ? j2[pos] : false));
                checkbox.setOnClickListener(new ClickAction(this, pos, checkbox, 0));
                // A missing id becomes 0, and that 0 is still passed to the quantity and click
                // listeners.
                final int id = item.optInt("id", 0);
                minus.setOnClickListener(new QuantityClickListener(this, quantity2, id, pos, 0));
                plus.setOnClickListener(new QuantityClickListener(this, id, quantity2, pos, 1));
                productItem.setOnClickListener(new ItemClickListener(this, id, 0));
                return view;
            case 1:
                final FavoritesActivity fa = (FavoritesActivity) activity;
                View view2 = convertView;
                if (view2 == null) {
                    view2 = fa.getLayoutInflater().inflate(R.layout.item_favorite, (ViewGroup) null);
                }
                final JSONObject product = (JSONObject) fa.favorites.get(pos);
                ImageView image3 = view2.findViewById(R.id.fav_image);
                TextView name2 = view2.findViewById(R.id.fav_name);
                TextView price2 = view2.findViewById(R.id.fav_price);
                View atcBtn = view2.findViewById(R.id.add_to_cart);
                final String image3Url = product.optString("image_url", "");
                if (!image3Url.isEmpty()) {
                    final String image4Url = image3Url.startsWith("http") ? image3Url : ApiClient.BASE_URL + image3Url;
                    final RequestCreator request3 = Picasso.get().load(image4Url);
                    request3.placeholder(R.drawable.product_placeholder);
                    request3.error(R.drawable.product_placeholder);
                    request3.into(image3);
                } else {
                    image3.setImageResource(R.drawable.product_placeholder);
                }
                name2.setText(product.optString("name", "商品"));
                price2.setText("¥" + product.optString("price", "0"));
                // Favorites keep the product id as a string, unlike the integer id used for cart
                // rows.
                final String productId = product.optString("id", "");
                view2.setOnClickListener(new ActionClickListener(this, productId, 0));
                atcBtn.setOnClickListener(new ClickAction(pos, 1, productId, this));
                return view2;
            default:
                final SelectReviewProductActivity sr = (SelectReviewProductActivity) activity;
                View view3 = convertView;
                if (view3 == null) {
                    view3 = sr.getLayoutInflater().inflate(R.layout.item_reviewable, (ViewGroup) null);
                }
                // Any exception while binding this row is swallowed, and the row is returned
                // partly filled.
                try {
                    JSONObject product2 = (JSONObject) sr.products.get(pos);
                    ImageView image5 = view3.findViewById(R.id.order_image);
                    TextView name3 = view3.findViewById(R.id.order_name);
                    TextView orderNo = view3.findViewById(R.id.order_no);
                    TextView status = view3.findViewById(R.id.order_status);
                    name3.setText(product2.optString("product_name"));
                    orderNo.setText("订单: " + product2.optString("order_no"));
                    String lastStatus = product2.optString("order_status");
                    // Any status other than pending, paid or shipped, including an empty one, is
                    // shown as completed.
                    status.setText(
                            "pending".equals(lastStatus) ? "待付款" :
                                    "paid".equals(lastStatus) ? "已付款" :
                                            "shipped".equals(lastStatus) ? "已发货" : "已完成"
                    );
                    String imageUrl = product2.optString("product_image", "");
                    if (!imageUrl.isEmpty()) {
                        final String fullUrl = imageUrl.startsWith("http") ? imageUrl : ApiClient.BASE_URL + imageUrl;
                        // Each bind of this row starts a new thread for its image.
                        new Thread(new UiActionTask(this, fullUrl, image5, 6)).start();
                    } else {
                        image5.setImageResource(R.drawable.product_placeholder);
                    }
                } catch (Exception e) {
                }
                return view3;
        }
    }
}
