/*
 * Dialog button handler whose kind picks what target and source mean: 0 opens a typed address in
 * BrowserActivity, 1 deletes a list of orders, 2 deletes one order, 3 applies a picked region or
 * shipping method to PayActivity, and any other kind saves a nickname in UserCenterActivity. Each
 * case casts target and source to its own types, so a mismatched kind fails with
 * ClassCastException.
 */
package app.shop.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.TaskRunnable;

import com.telvario.shop.BrowserActivity;
import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.PayActivity;
import com.telvario.shop.R;
import com.telvario.shop.UserCenterActivity;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object source;

    public DialogClickListener(Object target, int kind, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object source = this.source;
        Object target = this.target;
        switch (kind) {
            case 0: {
                String url = ((EditText) source).getText().toString().trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                Intent intent = new Intent((MainActivity) target, BrowserActivity.class);
                intent.putExtra("url", url);
                ((MainActivity) target).startActivity(intent);
                break;
            }
            case 1: {
                ArrayList ids = (ArrayList) source;
                for (String id : (ArrayList<String>) ids) {
                    ((OrderListActivity) target).deleteOrder(id);
                }
                // The toast reports the number of ids in the list, after deleteOrder was called
                // for each one.
                Toast.makeText((OrderListActivity) target, "已删除 " + ids.size() + " 个订单", Toast.LENGTH_SHORT).show();
                // The no-argument Handler is bound to the looper of the calling thread, here the
                // dialog's click thread, and runs TaskRunnable 14 half a second later.
                new Handler().postDelayed(new TaskRunnable(14, (OrderListActivity) target), 500L);
                break;
            }
            case 2: {
                ((OrderListActivity) target).deleteOrder((String) source);
                break;
            }
            case 3: {
                // which is the index of the tapped item, so source must be the same array the
                // dialog lists.
                String choice = ((String[]) source)[which];
                PayTarget payTarget = (PayTarget) target;
                // Mode 0 stores a region and rebuilds the shipping options before onRegionChanged;
                // other modes only store the shipping method and then call onRegionChanged too.
                switch (payTarget.mode) {
                    case 0: {
                        ((PayActivity) payTarget.activity).region = choice;
                        ((PayActivity) payTarget.activity).regionValueView.setText(choice);
                        ((PayActivity) payTarget.activity).setupShippingOptions();
                        ((PayActivity) payTarget.activity).onRegionChanged();
                        break;
                    }
                    default: {
                        ((PayActivity) payTarget.activity).shippingMethod = choice;
                        ((PayActivity) payTarget.activity).shippingText.setText(choice);
                        ((PayActivity) payTarget.activity).onRegionChanged();
                        break;
                    }
                }
                break;
            }
            default: {
                String name = ((EditText) source).getText().toString().trim();
                // A blank nickname after trimming only shows a toast; otherwise it is saved under
                // "name" with apply, which writes asynchronously, and shown in the user_name view.
                if (name.isEmpty()) {
                    Toast.makeText((UserCenterActivity) target, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    ((UserCenterActivity) target).prefs.edit().putString("name", name).apply();
                    ((TextView) ((UserCenterActivity) target).findViewById(R.id.user_name)).setText(name);
                    Toast.makeText((UserCenterActivity) target, "昵称已更新", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
