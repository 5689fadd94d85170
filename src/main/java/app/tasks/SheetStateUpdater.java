package app.tasks;

import app.shop.callbacks.DispatchRunnable;

import behavior.ViewBehavior;

import views.ViewGroupHolder;
import views.ViewPoster;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

/**
 * Merges state requests into one callback per animation frame; pendingState keeps only the latest
 * request. Variant 0 serves a side sheet, variant 1 a bottom sheet.
 */
public final class SheetStateUpdater {
    public final Runnable callback;
    public int pendingState;
    public boolean posted;
    public final ViewBehavior behavior;
    public final int variant;

    public SheetStateUpdater(SideSheetBehavior behavior) {
        variant = 0;
        this.behavior = behavior;
        this.callback = new TaskRunnable(0, this);
    }

    /**
     * With no view, or a cleared reference, the request is dropped. Calls made before the frame
     * runs only overwrite pendingState, e.g. 3 then 5 gives one post that applies 5.
     */
    public final void scheduleState(int state) {
        Runnable runnable = this.callback;
        ViewBehavior holder = this.behavior;
        switch (variant) {
            case 0: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) holder;
                Reference reference = sideSheetBehavior.o;
                if (reference != null && reference.get() != null) {
                    this.pendingState = state;
                    // posted blocks a second post until the callback runs and clears it.
                    if (!this.posted) {
                        View view = (View) sideSheetBehavior.o.get();
                        TaskRunnable taskRunnable = (TaskRunnable) runnable;
                        WeakHashMap weakHashMap = ViewGroupHolder.registry;
                        ViewPoster.postOnAnimation(view, taskRunnable);
                        this.posted = true;
                    }
                }
                return;
            }
            default: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) holder;
                Reference reference = bottomSheetBehavior.U;
                if (reference != null && reference.get() != null) {
                    this.pendingState = state;
                    if (!this.posted) {
                        View view = (View) bottomSheetBehavior.U.get();
                        DispatchRunnable dispatchRunnable = (DispatchRunnable) runnable;
                        WeakHashMap weakHashMap = ViewGroupHolder.registry;
                        ViewPoster.postOnAnimation(view, dispatchRunnable);
                        this.posted = true;
                    }
                }
                return;
            }
        }
    }

    public SheetStateUpdater(BottomSheetBehavior behavior) {
        variant = 1;
        this.behavior = behavior;
        // Bottom sheets use a different runnable type, so the default branch casts to
        // DispatchRunnable.
        this.callback = new DispatchRunnable(16, this);
    }
}
