/*
 * Selects one price option on the product page. The option's name and price are stored on the
 * activity, and every button in the shared list is restyled so only the one at optionIndex looks
 * selected. The shown price is then updated.
 */
package app.shop.callbacks;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.R;

import java.util.ArrayList;

public final class PriceOptionClickListener implements View.OnClickListener {
    public final ProductDetailActivity activity;
    public final String specName;
    public final double price;
    public final ArrayList optionButtons;
    public final int optionIndex;
    public PriceOptionClickListener(ProductDetailActivity activity, String specName, double price, ArrayList optionButtons,int optionIndex) {
        this.activity = activity;
        this.specName = specName;
        this.price = price;
        this.optionButtons = optionButtons;
        this.optionIndex = optionIndex;
    }

    @Override
    public final void onClick(View v) {
        this.activity.selectedVariant = this.specName;
        this.activity.selectedModelPrice = this.price;
        // Each element is cast to Button, so the list must hold only buttons, and an optionIndex
        // outside the list leaves every button unselected.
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
        // A price of 0 or below falls back to basePrice: with price 0 the page shows basePrice,
        // while selectedModelPrice still holds 0.
        activity.updatePriceDisplay(this.price > 0 ? this.price : this.activity.basePrice);
    }
}
