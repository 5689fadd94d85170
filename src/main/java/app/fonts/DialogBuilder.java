/*
 * Holds one of three kinds of payload in its two public fields, chosen by the constructor: ten int
 * slots whose written slots are marked as bits in flags, a font fetch result pairing a status in
 * flags with file entries, or dialog parameters plus a theme id that buildDialog turns into an
 * AlertDialog. The methods cast data to the type their mode expects, so each works only on an
 * instance built for that mode.
 */
package app.fonts;

import app.ui.DialogParams;
import app.shop.callbacks.TextArrayAdapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class DialogBuilder {
    public Object data;
    public int   flags;

    public DialogBuilder(int param) {
    }

    public DialogBuilder() {
        // Slot mode: ten int slots with no marks in flags yet, filled by setSlot and merge and
        // read by getSlotValue.
        this.data  = new int[10];
    }

    public DialogBuilder(int flags, FontFileEntry[] entries) {
        this.flags = flags;
        this.data  = entries;
    }

    public DialogBuilder(Context context, int themeResId) {
        // The theme is applied to the context wrapper here and also kept in flags, so buildDialog
        // passes it to AlertDialog.Builder as well.
        this.data  = new DialogParams(new ContextThemeWrapper(context,
                themeResId));
        this.flags = themeResId;
    }

    public AlertDialog buildDialog() {
        // Valid only after the Context and theme constructor; in any other mode this cast throws
        // ClassCastException.
        DialogParams     params  = (DialogParams) data;
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context, flags);

        // A custom title view takes precedence, and then title and icon are not applied at all.
        if (params.customTitle != null) {
            builder.setCustomTitle(params.customTitle);
        } else {
            if (params.title != null) {
                builder.setTitle(params.title);
            }
            if (params.icon != null) {
                builder.setIcon(params.icon);
            }
        }

        if (params.message != null) {
            builder.setMessage(params.message);
        }

        if (params.positiveText != null) builder.setPositiveButton(params.positiveText, params.positiveListener);
        if (params.negativeText != null) builder.setNegativeButton(params.negativeText, null);

        // A supplied adapter wins over the items array; only when it is absent are the items
        // wrapped with the row layout picked by singleChoice.
        if (params.items != null || params.adapter != null) {
            int rowLayout = params.singleChoice ? androidx.appcompat.R.layout.select_dialog_singlechoice_material : androidx.appcompat.R.layout.select_dialog_item_material;
            ListAdapter adapter = params.adapter;
            if (adapter == null) {
                adapter = new TextArrayAdapter(params.context, rowLayout, android.R.id.text1, params.items, 1);
            }
            if (params.singleChoice) builder.setSingleChoiceItems(adapter, params.checkedItem, params.itemsListener);
            else builder.setAdapter(adapter, params.itemsListener);
        }

        if (params.customView != null) builder.setView(params.customView);
        AlertDialog dialog = builder.create();
        // The dialog can always be closed by back or an outside tap, and any cancel or dismiss
        // listener is cleared; only a key listener from the params is attached.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        android.content.DialogInterface.OnKeyListener keyListener = params.keyListener;
        if (keyListener != null) dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    public int getSlotValue() {
        // Bit 7 (0x80) is the mark setSlot sets for slot 7, so the stored value is returned only
        // once slot 7 was written; otherwise the result is 65535.
        return (flags & 0x80) != 0 ? ((int[]) data)[7] : 65535;
    }

    public boolean hasMore() {
        return flags < ((ArrayList) data).size();
    }

    public void merge(DialogBuilder other) {
        for (int i = 0; i < 10; i++) {
            // Copies only the slots that other has marked, overwriting this instance's values and
            // adding the marks; e.g. other.flags 0b101 copies slots 0 and 2 and leaves the rest
            // untouched.
            if ((other.flags & (1 << i)) != 0) setSlot(i, ((int[]) other.data)[i]);
        }
    }

    public void setSlot(int slotIndex, int value) {
        // Out-of-range indexes are ignored silently; e.g. setSlot(3, 42) sets bit 3 (value 8) in
        // flags and stores 42 in slot 3, while setSlot(10, 1) does nothing.
        if (slotIndex < 0) return;
        int[] values = (int[]) data;
        if (slotIndex >= values.length) return;
        flags |= 1 << slotIndex;
        values[slotIndex] = value;
    }
}
