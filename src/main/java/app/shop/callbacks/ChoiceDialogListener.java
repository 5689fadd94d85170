package app.shop.callbacks;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.UserCenterActivity;

/**
 * Shared single-select dialog listener. The {@link #mode} selects what the choice updates:
 *
 * <ul>
 *   <li>0 — shipping method on an {@link OrderDetailActivity}: store the picked method and
 *       update its value text.</li>
 *   <li>1 — shipping region on an {@link OrderDetailActivity}: store the picked region, refresh
 *       its label, and reset the shipping method to the first option of that region.</li>
 *   <li>2 — show the picked item with a pin prefix on a text view and store it in
 *       {@code selection[0]}.</li>
 * </ul>
 */
public final class ChoiceDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final KeyEvent.Callback view;
    public final String[] items;
    public final Object selection;

    public ChoiceDialogListener(OrderDetailActivity activity, String[] items, int[] selection, int mode) {
        this.mode = mode;
        this.view = activity;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object selection = this.selection;
        KeyEvent.Callback view = this.view;
        String[] items = this.items;
        switch (mode) {
            case 0:
                int index_0 = OrderDetailActivity.DEFAULT_INDEX;
                OrderDetailActivity activity = (OrderDetailActivity) view;
                String method = items[((int[])selection)[0]];
                activity.defaultShippingMethod = method;
                activity.shippingMethodValueView.setText(method);
                break;
            case 1:
                int index_1 = OrderDetailActivity.DEFAULT_INDEX;
                OrderDetailActivity orderDetailActivity = (OrderDetailActivity) view;
                String region = items[((int[])selection)[0]];
                orderDetailActivity.defaultRegion = region;
                orderDetailActivity.regionValueView.setText(region);
                String firstMethod = OrderDetailActivity.getCarrierOptions(orderDetailActivity.defaultRegion).get(0);
                orderDetailActivity.defaultShippingMethod = firstMethod;
                orderDetailActivity.shippingMethodValueView.setText(firstMethod);
                break;
            default:
                int index_2 = UserCenterActivity.DEFAULT_CODE;
                String choice = items[which];
                String label = "📍  " + choice;
                ((TextView) view).setText(label);
                ((String[]) selection)[0] = choice;
                break;
        }
    }

    public ChoiceDialogListener(String[] items, TextView view, String[] selection) {
        this.mode = 2;
        this.items = items;
        this.view = view;
        this.selection = selection;
    }
}
