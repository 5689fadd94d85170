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
                OrderDetailActivity activity_0 = (OrderDetailActivity) view;
                String selectedValue_0 = items[((int[])selection)[0]];
                activity_0.defaultShippingMethod = selectedValue_0;
                activity_0.regionValueView.setText(selectedValue_0);
                break;
            case 1:
                int index_1 = OrderDetailActivity.DEFAULT_INDEX;
                OrderDetailActivity activity_1 = (OrderDetailActivity) view;
                String selectedValue_1_1 = items[((int[])selection)[0]];
                activity_1.defaultRegion = selectedValue_1_1;
                activity_1.shippingMethodValueView.setText(selectedValue_1_1);
                String selectedValue_1_2 = OrderDetailActivity.getCarrierOptions(activity_1.defaultRegion).get(0);
                activity_1.defaultShippingMethod = selectedValue_1_2;
                activity_1.regionValueView.setText(selectedValue_1_2);
                break;
            default:
                int index_2 = UserCenterActivity.DEFAULT_CODE;
                String selectedValue_2 = items[which];
                String value_2 = "📍  " + selectedValue_2;
                ((TextView) view).setText(value_2);
                ((String[]) selection)[0] = selectedValue_2;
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
