/*
 * Routes a click to one of four screens according to kind. A cart row's check box updates the cart
 * selection, and a favourites row removes that product from the saved list. An order tab selects
 * its status filter, and a rating star sets the review score. target holds the adapter or activity
 * the branch casts to, data holds the check box, product id or label array, and position indexes
 * the row, tab or star.
 */
package app.shop.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.CartActivity;
import com.telvario.shop.FavoritesActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.WriteReviewActivity;

import java.io.Serializable;
import java.util.HashSet;

public final class ClickAction implements View.OnClickListener {

    // Selects the click behaviour: cart check box, favourite removal, order tab or review rating.
    public final int kind;
    public final Object target;
    public final Object data;
    public final int position;

    /**
     * Both constructors fill the same four fields and differ only in argument order, so callers
     * must match the order of the one they call.
     */
    public ClickAction(int position, int kind, Serializable data, Object target) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Object data = this.data;
        Object target = this.target;
        int position = this.position;
        switch (this.kind) {
            case 0:
                CartActivity cartActivity = (CartActivity) ((ItemAdapter) target).activity;
                // Positions at or past the end of checked are ignored instead of throwing.
                if (position < cartActivity.checked.length) {
                    cartActivity.checked[position] = ((CheckBox) data).isChecked();
                    CartActivity.onSelectionChanged(cartActivity);
                }
                break;
            case 1:
                ItemAdapter adapter = (ItemAdapter) target;
                FavoritesActivity favoritesActivity = (FavoritesActivity) adapter.activity;
                HashSet productIds = new HashSet();
                // Splitting an empty preference yields one empty string, which the loop drops; the
                // set also collapses duplicate ids.
                String[] ids = favoritesActivity.prefs.getString("favorites", "").split(",");
                for (String id : ids) {
                    if (!id.isEmpty()) {
                        productIds.add(id);
                    }
                }
                productIds.remove((String) data);
                // The ids are written back in HashSet iteration order, so the stored order is not
                // kept.
                favoritesActivity.prefs.edit().putString("favorites", TextUtils.join(",", productIds)).apply();
                // position must index the same product in items as the clicked row, or a different
                // row disappears from the list.
                favoritesActivity.items.remove(position);
                adapter.notifyDataSetChanged();
                Toast.makeText(favoritesActivity, "已取消收藏", Toast.LENGTH_SHORT).show();
                if (favoritesActivity.items.isEmpty()) {
                    favoritesActivity.emptyView.setVisibility(View.VISIBLE);
                    favoritesActivity.listView.setVisibility(View.GONE);
                }
                break;
            case 2:
                OrderListActivity orderListActivity = (OrderListActivity) target;
                String status = ((String[]) data)[position];
                orderListActivity.selectTab((TextView) orderListActivity.tabBar.getChildAt(position), status);
                break;
            default:
                WriteReviewActivity reviewActivity = (WriteReviewActivity) target;
                // Stars are zero-based positions, so position 2 gives a rating of 3; the same
                // position picks the label from data.
                reviewActivity.rating = position + 1;
                reviewActivity.showRating(((String[]) data)[position]);
                break;
        }
    }

    public ClickAction(Object target, int position, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.data = data;
    }
}
