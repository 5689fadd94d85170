/*
 * Item-selection listener with two modes: kind 0 maps a region spinner on ProductDetailActivity to
 * an entry of its shippingRates and updates the fee, kind 1 re-shows the list selection of a
 * PopupList's list view. Clearing the selection does nothing in either mode, and other kinds are
 * ignored.
 */
package app.shop.callbacks;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.tasks.TaskRunnable;
import app.widget.PopupList;
import app.widget.PopupListView;

import com.telvario.shop.ProductDetailActivity;

import org.json.JSONObject;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                onRegionSelected(parent, position);
                break;
            case 1:
                onPopupItemSelected(parent, position);
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        switch (kind) {
            case 0:
                onRegionCleared(parent);
                break;
            case 1:
                onPopupNothingSelected(parent);
                break;
        }
    }

    public SpinnerSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void onRegionSelected(AdapterView<?> parent, int position) {
        ProductDetailActivity activity = (ProductDetailActivity) target;
        // Position 0 is the no-region entry, so the code is cleared and the fee set to 0 without
        // reading the rates.
        if (position == 0) {
            activity.regionCode = "";
            activity.shippingFee = 0.0;
            activity.runOnUiThread(new TaskRunnable(18, this));
            return;
        }
        try {
            // The spinner is one entry longer than shippingRates because of that entry, so
            // position 3 reads rate index 2.
            JSONObject region = activity.shippingRates.getJSONObject(position - 1);
            activity.regionCode = region.optString("region_code", "");
            ProductDetailActivity.updateShippingFee(activity, region);
        } catch (Exception e) {
            // A missing or malformed rate is only logged, and the refresh below still runs.
            Log.e("TELVARIO_PRODUCT_DETAIL", "onItemSelected error: " + e.getMessage());
        }
        activity.runOnUiThread(new TaskRunnable(18, this));
    }

    private void onPopupItemSelected(AdapterView<?> parent, int position) {
        // -1 is AdapterView.INVALID_POSITION; a null list view is skipped.
        if (position != -1) {
            PopupListView popup = ((PopupList) target).listView;
            if (popup != null) {
                popup.setListSelectionHidden(false);
            }
        }
    }

    private void onRegionCleared(AdapterView<?> parent) {
    }

    private void onPopupNothingSelected(AdapterView<?> parent) {
    }
}
