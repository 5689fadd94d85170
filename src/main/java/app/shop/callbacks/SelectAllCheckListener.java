/*
 * Select-all checkbox listener: in mode 0 it treats the target as OrderListActivity, sets every
 * order already keyed in selectedMap to the new state and redraws the list; any other mode does
 * nothing.
 */
package app.shop.callbacks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.telvario.shop.OrderListActivity;

import java.util.HashMap;
import java.util.Set;

public final class SelectAllCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public SelectAllCheckListener(KeyEvent.Callback activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.mode) {
            case 0:
                OrderListActivity orderListActivity = (OrderListActivity) this.target;
                HashMap selectedMap = orderListActivity.selectedMap;
                for (String key : (Set<String>) selectedMap.keySet()) {
                    // Replacing values of existing keys is not a structural change, so updating
                    // the HashMap while iterating its keySet is allowed.
                    selectedMap.put(key, checked);
                }
                orderListActivity.refreshList();
                return;
        }
    }
}
