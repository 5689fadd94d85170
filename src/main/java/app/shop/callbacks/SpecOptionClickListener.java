/*
 * Marks one value of a product spec as chosen. The pick is logged and shown in a toast, and every
 * button in the option list is restyled so only the one at optionIndex looks selected. The value
 * is then stored in the activity's selectedOptions under the spec name.
 */
package app.shop.callbacks;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.R;

import java.util.ArrayList;

public final class SpecOptionClickListener implements View.OnClickListener {
    public final ProductDetailActivity activity;

    public final String specName;
    public final String specValue;
    public final ArrayList optionButtons;
    public final int optionIndex;
    public SpecOptionClickListener(ProductDetailActivity activity,String specName, String specValue,ArrayList optionButtons, int optionIndex) {
        this.activity = activity;
        this.specName = specName;
        this.specValue = specValue;
        this.optionButtons = optionButtons;
        this.optionIndex = optionIndex;
    }

    @Override
    public final void onClick(View v) {
        Log.d("ACME_PRODUCT_DETAIL", "spec clicked: " + this.specName + " = " + this.specValue);
        Toast.makeText(activity, this.specName + ": " + this.specValue, Toast.LENGTH_SHORT).show();
        // Elements are cast to Button, so the list must hold only buttons, and an index past its
        // end selects none.
        for (int i = 0; i < this.optionButtons.size(); i++) {
            Button btn = (Button) this.optionButtons.get(i);
            if (i == this.optionIndex) {
                btn.setBackgroundResource(R.drawable.spec_option_bg_selected);
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setBackgroundResource(R.drawable.spec_option_bg);
                btn.setTextColor(0xFF8E92B2);
            }
        }
        // The pick is recorded after restyling, and unlike a price option it leaves the displayed
        // price unchanged.
        activity.selectedOptions.put(this.specName, this.specValue);
    }
}
