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
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().setLayout(-1, -2);
                    dialog.setCancelable(true);
                    TextView uname = dialog.findViewById(R.id.uc_name);
                    TextView phone = dialog.findViewById(R.id.uc_phone);
                    String name = ctx.prefs.getString("name", "");
                    String user = ctx.prefs.getString("phone", "");
                    uname.setText(name.isEmpty() ? "用户" : name);
                    phone.setText(user);
                    TextView p1 = dialog.findViewById(R.id.order_pending_pay);
                    TextView p2 = dialog.findViewById(R.id.order_pending_ship);
                    TextView r1 = dialog.findViewById(R.id.order_refund);
                    String userId = ctx.prefs.getString("phone", "");
                    if (!userId.isEmpty()) {
                        ApiClient.getInstance().getOrdersByPhone(userId, new DispatchHandler(ctx, p1, p2, r1));
                    }
                    LinearLayout orders = dialog.findViewById(R.id.uc_all_orders);
                    LinearLayout unpaid = dialog.findViewById(R.id.uc_unpaid);
                    LinearLayout coupons = dialog.findViewById(R.id.uc_coupons);
                    orders.setOnClickListener(new MainActionClickListener(ctx, dialog, 6));
                    unpaid.setOnClickListener(new MainActionClickListener(ctx, dialog, 3));
                    coupons.setOnClickListener(new MainActionClickListener(ctx, dialog, 5));
                    ((TextView) dialog.findViewById(R.id.uc_edit_profile)).setOnClickListener(new MainActionClickListener(ctx, dialog, 6));
                    ((TextView) dialog.findViewById(R.id.uc_address)).setOnClickListener(new MainActionClickListener(ctx, dialog, 7));
                    ((TextView) dialog.findViewById(R.id.uc_customer)).setOnClickListener(new MainMenuClickListener(ctx, 0));
                    ((TextView) dialog.findViewById(R.id.uc_logout)).setOnClickListener(new MainActionClickListener(ctx, dialog, 0));
                    dialog.show();
                } catch (Exception e) {
                    AppUtils.logError(e, new StringBuilder("showUserCenterDialog error: "), "TELVARIO", e);
                }
                break;
        }
    }
}
