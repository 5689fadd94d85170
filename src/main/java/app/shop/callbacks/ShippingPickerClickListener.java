/*
 * Opens a choice dialog on PayActivity listing the given options: mode 0 titles it as the
 * delivery-area picker, any other mode as the delivery-method picker, and a PayTarget built with
 * the same mode receives the choice.
 */
package app.shop.callbacks;

import android.view.View;

import com.telvario.shop.PayActivity;

public final class ShippingPickerClickListener implements View.OnClickListener {
    public final int mode;
    public final PayActivity activity;
    public final String[] options;

    public ShippingPickerClickListener(PayActivity payActivity, String[] options, int mode) {
        this.mode = mode;
        this.activity = payActivity;
        this.options = options;
    }

    @Override
    public final void onClick(View view) {
        PayActivity payActivity = this.activity;
        String[] options = this.options;
        switch (this.mode) {
            case 0:
                payActivity.showOptionDialog("选择配送区域", options, new PayTarget(payActivity, 0));
                return;
            default:
                payActivity.showOptionDialog("选择配送方式", options, new PayTarget(payActivity, 1));
                return;
        }
    }
}
