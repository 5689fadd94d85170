/*
 * Records the tapped index of a single-choice dialog into a shared int[1]. A ChoiceDialogListener
 * built with the same array reads that index when the dialog is confirmed. The region picker
 * passes mode 0 and the method picker passes mode 1.
 */
package app.shop.callbacks;

import android.content.DialogInterface;

import com.telvario.shop.OrderDetailActivity;

/**
 * Stores a dialog-chosen index into {@code selection[0]}; both values of {@link #mode}
 * do the same.
 */
public final class SelectionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final int[] selection;

    public SelectionListener(int[] selection, int mode) {
        this.mode = mode;
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int[] selection = this.selection;
        switch (mode) {
            case 0:
                int index_0 = OrderDetailActivity.DEFAULT_INDEX;
                selection[0] = which;
                break;
            default:
                int index_1 = OrderDetailActivity.DEFAULT_INDEX;
                selection[0] = which;
                break;
        }
    }
}
