/*
 * Turns minus and plus clicks on a cart row into calls to the owning adapter's updateCartQuantity.
 */
package app.shop.callbacks;

import android.view.View;

public final class QuantityClickListener implements View.OnClickListener {
    // 0: decrease the quantity, otherwise increase it.
    public final int kind;
    public final ItemAdapter owner;
    public final int position;
    public final int value;

    public QuantityClickListener(ItemAdapter owner, int position, int value, int extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ItemAdapter owner = this.owner;
                // Only values above 1 are decremented, so at 1 the click does nothing; e.g.
                // position 3 calls updateCartQuantity(value, 2).
                if (this.position > 1) {
                    owner.updateCartQuantity(this.value, this.position - 1);
                }
                break;
            default:
                // E.g. value 2 calls updateCartQuantity(position, 3); no upper bound is checked
                // here.
                int nextQuantity = this.value + 1;
                this.owner.updateCartQuantity(this.position, nextQuantity);
        }
    }
}
