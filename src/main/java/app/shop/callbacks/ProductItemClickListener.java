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
                    final JSONObject p1 = (JSONObject) mainActivity.products.get(position);
                    Intent intentDetail = new Intent(activity, ProductDetailActivity.class);
                    intentDetail.putExtra("product_id", p1.optString("id"));
                    intentDetail.putExtra("product_name", p1.optString("name"));
                    intentDetail.putExtra("product_price", p1.optString("price"));
                    intentDetail.putExtra("product_features", p1.optString("features"));
                    intentDetail.putExtra("product_image", p1.optString("image_url"));
                    intentDetail.putExtra("product_subtitle", p1.optString("subtitle"));
                    intentDetail.putExtra("product_detail", p1.optString("detail"));
                    intentDetail.putExtra("product_images", p1.optString("images"));
                    intentDetail.putExtra("product_brand", p1.optString("brand"));
                    intentDetail.putExtra("product_origin", p1.optString("origin"));
                    intentDetail.putExtra("product_install_type", p1.optString("install_type"));
                    intentDetail.putExtra("video_url", p1.optString("video_url"));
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
