/*
 * Backs a ListView with a list of product JSONObjects, held by reference, and inflates rows from
 * the activity's inflater. Each row keeps a ProductViewHolder as its tag, so findViewById runs
 * only when a new row is inflated. getView fills in the name, the ¥-prefixed price and the
 * features, and loads the image with Picasso.
 */
package app.shop.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;
import app.shop.AppUtils;
import com.telvario.shop.MainActivity;
import com.telvario.shop.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for the product catalog ListView. Binds each product JSON object
 * (name/price/features/image_url) to the {@code item_product.xml} row layout
 * with view-holder recycling, and loads the product image through Picasso.
 */
public final class ProductListAdapter extends BaseAdapter {
    public final MainActivity activity;
    public final ArrayList items;

    public ProductListAdapter(MainActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the product, when the
        // list changes.
        return position;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        ProductViewHolder holder;
        if (row == null) {
            row = this.activity.getLayoutInflater().inflate(R.layout.item_product, parent, false);
            holder = new ProductViewHolder();
            holder.image = row.findViewById(R.id.product_image);
            holder.name = row.findViewById(R.id.product_name);
            holder.price = row.findViewById(R.id.product_price);
            holder.features = row.findViewById(R.id.product_features);
            row.setTag(holder);
        } else {
            holder = (ProductViewHolder) row.getTag();
        }
        try {
            // Any exception from this cast or from binding is logged by the catch below, and the
            // row is still returned.
            JSONObject product = (JSONObject) this.items.get(position);
            String name = product.optString("name", "");
            String price = product.optString("price", "0");
            String features = product.optString("features", "");
            String imageUrl = product.optString("image_url", "");

            // Bind data
            holder.name.setText(name);
            holder.price.setText("¥" + price);
            holder.features.setText(features);
            // An empty URL clears the image, so a recycled row does not keep the previous
            // product's picture.
            if (imageUrl == null || imageUrl.isEmpty()) {
                holder.image.setImageDrawable(null);
            } else {

                final String baseUrl = ApiClient.BASE_URL;
                // A relative path gets BASE_URL prepended, e.g. "/img/a.png" becomes BASE_URL +
                // "/img/a.png". Values starting with "http", including "https", are used as they
                // are.
                if (!imageUrl.startsWith("http")) {
                    imageUrl = baseUrl + imageUrl;
                }
                Picasso.get().load(imageUrl).into(holder.image);
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("getView error: "), "SHOPAPP", e);
        }
        return row;
    }
}
