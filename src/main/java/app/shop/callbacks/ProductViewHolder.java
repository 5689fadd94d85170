package app.shop.callbacks;

import android.widget.ImageView;
import android.widget.TextView;

/** View holder for a product list row. */
public final class ProductViewHolder {
    public ImageView image;
    public TextView name;
    public TextView price;
    public TextView features;
}
