/*
 * Handles taps on a product list for two screens, chosen by mode. Mode 0 takes the tapped product
 * from MainActivity's products list and opens its detail page. Every other mode takes the entry
 * from SelectReviewProductActivity's products and opens the review form. The activity passed in
 * must be of the type its mode casts to. The position is used directly as an index into that list,
 * so the list must be in the adapter's order.
 */
package app.shop.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvario.shop.MainActivity;
import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.SelectReviewProductActivity;
import com.telvario.shop.WriteReviewActivity;

import org.json.JSONObject;

public final class ProductItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final AppCompatActivity activity;
    public ProductItemClickListener(AppCompatActivity activity,int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppCompatActivity appCompatActivity;
        appCompatActivity = activity;
        switch (mode) {
            case 0:{
                MainActivity mainActivity = (MainActivity) appCompatActivity;
                try {
                    // Each extra is read with optString, so a missing field arrives as an empty
                    // string. A wrong cast or an index outside the list lands in the catch, which
                    // only logs.
                    final JSONObject product = (JSONObject) mainActivity.products.get(position);
                    Intent intentDetail = new Intent(activity, ProductDetailActivity.class);
                    intentDetail.putExtra("product_id", product.optString("id"));
                    intentDetail.putExtra("product_name", product.optString("name"));
                    intentDetail.putExtra("product_price", product.optString("price"));
                    intentDetail.putExtra("product_features", product.optString("features"));
                    intentDetail.putExtra("product_image", product.optString("image_url"));
                    intentDetail.putExtra("product_subtitle", product.optString("subtitle"));
                    intentDetail.putExtra("product_detail", product.optString("detail"));
                    intentDetail.putExtra("product_images", product.optString("images"));
                    intentDetail.putExtra("product_brand", product.optString("brand"));
                    intentDetail.putExtra("product_origin", product.optString("origin"));
                    intentDetail.putExtra("product_install_type", product.optString("install_type"));
                    intentDetail.putExtra("video_url", product.optString("video_url"));
                    activity.startActivity(intentDetail);
                } catch (Exception e) {
                    android.util.Log.e("ACME", "Product click error: " + e.getMessage(), e);
                }
                break;
            }
            default:{
                JSONObject o = (JSONObject) ((SelectReviewProductActivity) appCompatActivity).products.get(position);
                try {
                    Intent intent = new Intent(activity, WriteReviewActivity.class);
                    // Here product_id goes out as an int (0 when missing), while mode 0 sends it
                    // as a string. Each target screen therefore has to read it with the matching
                    // getter.
                    intent.putExtra("product_id", o.optInt("product_id"));
                    intent.putExtra("product_name", o.optString("product_name"));
                    intent.putExtra("product_image", o.optString("product_image"));
                    intent.putExtra("order_no", o.optString("order_no"));
                    intent.putExtra("price", o.optString("price"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
