package app.fonts;

import app.dialog.AppDialog;
import app.dialog.DialogController;
import app.dialog.DialogParams;
import app.dialog.ItemClickForwarder;
import app.menu.MenuKeyHandler;
import app.shop.callbacks.TextArrayAdapter;
import app.view.ViewCommand;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public final class DialogBuilder implements ViewCommand {
    public Object data;
    public int   flags;

    public DialogBuilder(int param) {
    }

    public DialogBuilder() {
        this.data  = new int[10];
    }

    public DialogBuilder(BottomSheetBehavior bottomSheetBehavior, int mode) {
        this.data  = bottomSheetBehavior;
        this.flags = mode;
    }

    public DialogBuilder(int flags, FontFileEntry[] entries) {
        this.flags = flags;
        this.data  = entries;
    }

    public DialogBuilder(Context context) {
        this(context, AppDialog.resolveTheme(context, 0));
    }

    public DialogBuilder(Context context, int themeResId) {
        this.data  = new DialogParams(new ContextThemeWrapper(context,
                AppDialog.resolveTheme(context, themeResId)));
        this.flags = themeResId;
    }

    public AppDialog buildDialog() {
        DialogParams     params  = (DialogParams) data;
        AppDialog        dialog  = new AppDialog(params.context, flags);
        DialogController ctrl    = dialog.controller;

        if (params.customTitle != null) {
            ctrl.customTitle = params.customTitle;
        } else {
            if (params.title != null) {
                ctrl.title = params.title;
                if (ctrl.titleView != null) ctrl.titleView.setText(params.title);
            }
            if (params.icon != null) {
                ctrl.icon = params.icon;
                if (ctrl.iconView != null) { ctrl.iconView.setVisibility(0); ctrl.iconView.setImageDrawable(params.icon); }
            }
        }

        if (params.message != null) {
            ctrl.message = params.message;
            if (ctrl.messageView != null) ctrl.messageView.setText(params.message);
        }

        if (params.positiveText != null) ctrl.setButton(-1, params.positiveText, params.positiveListener);
        if (params.negativeText != null) ctrl.setButton(-2, params.negativeText, null);

        if (params.items != null || params.adapter != null) {
            AlertController$RecycleListView lv = (AlertController$RecycleListView) params.inflater.inflate(ctrl.listLayout, null);
            int rowLayout = params.singleChoice ? ctrl.singleChoiceLayout : ctrl.listItemLayout;
            ListAdapter adapter = params.adapter;
            if (adapter == null) {
                adapter = new TextArrayAdapter(params.context, rowLayout, android.R.id.text1, params.items, 1);
            }
            ctrl.adapter = adapter;
            ctrl.checkedItem = params.checkedItem;
            if (params.itemClickListener != null) lv.setOnItemClickListener(new ItemClickForwarder(params, ctrl));
            if (params.singleChoice) lv.setChoiceMode(1);
            ctrl.listView = lv;
        }

        if (params.customView != null) { ctrl.customView = params.customView; ctrl.customViewSpacing = false; }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        MenuKeyHandler keyListener = params.keyListener;
        if (keyListener != null) dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    @Override
    public boolean perform(View view) {
        ((BottomSheetBehavior) data).z(flags);
        return true;
    }

    public int getSlotValue() {
        return (flags & 0x80) != 0 ? ((int[]) data)[7] : 65535;
    }

    public boolean hasMore() {
        return flags < ((ArrayList) data).size();
    }

    public void merge(DialogBuilder other) {
        for (int i = 0; i < 10; i++) {
            if ((other.flags & (1 << i)) != 0) setSlot(i, ((int[]) other.data)[i]);
        }
    }

    public void setSlot(int slotIndex, int definitionIndex) {
        if (slotIndex < 0) return;
        int[] defArray = (int[]) data;
        if (slotIndex >= defArray.length) return;
        flags |= 1 << slotIndex;
        defArray[slotIndex] = definitionIndex;
    }
}
