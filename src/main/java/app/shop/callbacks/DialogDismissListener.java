/*
 * Dismisses the dialog it was built with when its view is clicked.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int mode;
    public DialogDismissListener(Dialog dialog,int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog1 = dialog;
        // Every mode, including unknown values, ends in a dismiss of the same dialog, so the mode
        // passed by callers does not change the outcome.
        switch (mode){
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog1.dismiss();
                break;
            case 2:
                dialog1.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
