/*
 * Holds the options a dialog builder gathers before they are passed to AlertDialog.Builder. Only
 * the context is set on construction; every other field may stay unset.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a DialogBuilder collects before buildDialog() hands it to AlertDialog.Builder.
 */
public final class DialogParams {
    public final Context context;
    public View customTitle;
    public CharSequence title;
    public Drawable icon;
    public CharSequence message;
    public CharSequence[] items;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener itemsListener;
    /**
     * A value of -1 means no item is preselected when the items are shown as a single-choice list.
     */
    public int checkedItem = -1;
    public boolean singleChoice;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public View customView;
    public DialogInterface.OnKeyListener keyListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
