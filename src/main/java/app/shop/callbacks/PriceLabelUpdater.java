/*
 * Fills the product page's shipping label. Mode 0 shows a free-shipping text in green, and any
 * other mode shows the activity's shippingFee after a fee prefix in orange.
 */
package app.shop.callbacks;

import com.telvario.shop.ProductDetailActivity;

public final class PriceLabelUpdater implements Runnable {
    public final ProductDetailActivity activity;
    public final int mode;
    public PriceLabelUpdater(ProductDetailActivity activity,int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:{
                activity.shippingLabel.setText("包邮");
                activity.shippingLabel.setTextColor(0xFF4CAF50);
                break;
            }
            default:{
                // Because it changes views, run must execute on the UI thread.
                activity.shippingLabel.setText("+运费 ¥" + activity.shippingFee);
                activity.shippingLabel.setTextColor(0xFFFF6B35);
                break;
            }
        }

    }
}
