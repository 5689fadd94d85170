/*
 * Runnable for MainActivity whose kind picks the action: kinds 0 and 1 both show the login dialog,
 * any other kind builds and shows the user center dialog. That dialog is filled from the
 * activity's preferences, fetches order counts by phone when a phone is stored, and wires its rows
 * to MainActionClickListener, which also gets the dialog, or to MainMenuClickListener.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shop.AppUtils;

import com.telvario.shop.MainActivity;
import com.telvario.shop.R;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity ctx = activity;
        switch (kind) {
            case 0:
                ctx.showLoginDialog();
                break;
            case 1:
                ctx.showLoginDialog();
                break;
            default:
                try {
                    final Dialog dialog = new Dialog(ctx);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.dialog_user_center);
                    // A ColorDrawable of 0 is fully transparent, so only the layout's own
                    // background shows.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().setLayout(-1, -2);
                    dialog.setCancelable(true);
                    TextView nameView = dialog.findViewById(R.id.uc_name);
                    TextView phoneView = dialog.findViewById(R.id.uc_phone);
                    String name = ctx.prefs.getString("name", "");
                    String phone = ctx.prefs.getString("phone", "");
                    // An empty stored name shows a default label instead of a blank.
                    nameView.setText(name.isEmpty() ? "用户" : name);
                    phoneView.setText(phone);
                    TextView pendingPayView = dialog.findViewById(R.id.order_pending_pay);
                    TextView pendingShipView = dialog.findViewById(R.id.order_pending_ship);
                    TextView refundView = dialog.findViewById(R.id.order_refund);
                    String userPhone = ctx.prefs.getString("phone", "");
                    // Without a stored phone no order request is made, so the three count views
                    // keep the layout's text.
                    if (!userPhone.isEmpty()) {
                        ApiClient.getInstance().getOrdersByPhone(userPhone, new DispatchHandler(ctx, pendingPayView, pendingShipView, refundView));
                    }
                    LinearLayout allOrdersRow = dialog.findViewById(R.id.uc_all_orders);
                    LinearLayout unpaidRow = dialog.findViewById(R.id.uc_unpaid);
                    LinearLayout couponsRow = dialog.findViewById(R.id.uc_coupons);
                    // Both the all-orders row and the edit-profile button use action 6.
                    allOrdersRow.setOnClickListener(new MainActionClickListener(ctx, dialog, 6));
                    unpaidRow.setOnClickListener(new MainActionClickListener(ctx, dialog, 3));
                    couponsRow.setOnClickListener(new MainActionClickListener(ctx, dialog, 5));
                    ((TextView) dialog.findViewById(R.id.uc_edit_profile)).setOnClickListener(new MainActionClickListener(ctx, dialog, 6));
                    ((TextView) dialog.findViewById(R.id.uc_address)).setOnClickListener(new MainActionClickListener(ctx, dialog, 7));
                    ((TextView) dialog.findViewById(R.id.uc_customer)).setOnClickListener(new MainMenuClickListener(ctx, 0));
                    ((TextView) dialog.findViewById(R.id.uc_logout)).setOnClickListener(new MainActionClickListener(ctx, dialog, 0));
                    dialog.show();
                } catch (Exception e) {
                    // Any exception while building, such as from a missing view, is logged and the
                    // dialog is not shown.
                    AppUtils.logError(e, new StringBuilder("showUserCenterDialog error: "), "TELVARIO", e);
                }
                break;
        }
    }
}
