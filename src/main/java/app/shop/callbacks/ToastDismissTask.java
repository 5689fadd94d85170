/*
 * Runs on the UI thread after an address save, closing the dialog and showing a toast on the
 * holder's activity. Mode 0 shows the locally saved message; any other mode shows the plain saved
 * one.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.widget.Toast;

import com.telvario.shop.MainActivity;

import app.fonts.ActivityHolder;

public final class ToastDismissTask implements Runnable {
    public final int mode;
    public final ActivityHolder host;
    public final Dialog dialog;

    public ToastDismissTask(ActivityHolder host, Dialog dialog, int mode) {
        this.mode = mode;
        this.host = host;
        this.dialog = dialog;
    }

	@Override
	public void run() {
		switch (this.mode) {
			case 0: {
				ActivityHolder holder = this.host;
				holder.getClass();
				// The dialog is closed before the toast, in both branches.
				dialog.dismiss();
				Toast.makeText((MainActivity) holder.activity, "地址已保存（本地）", Toast.LENGTH_SHORT).show();

				break;
			}
			default: {
				ActivityHolder holder = this.host;
				holder.getClass();
				dialog.dismiss();
				Toast.makeText((MainActivity) holder.activity, "地址已保存", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
