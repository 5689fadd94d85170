package app.shop.callbacks;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.appcompat.HoverListView;
import app.appcompat.OverflowMenuPresenter;
import app.checks.Checks;
import app.common.AppWebViewClient;
import app.drag.DragTracker;
import app.drawable.AnimatedDrawableContainer;
import app.recycler.ChangeEntry;
import app.recycler.ItemAnimatorBase;
import app.recycler.ItemHolder;
import app.recycler.MoveEntry;
import app.recycler.PendingAnimationRunner;
import app.recycler.RemoveAnimationListener;
import app.recycler.ScrollbarFader;
import app.recycler.StandardItemAnimator;
import app.scroll.EdgeAutoScroller;
import app.scroll.ListScrolling;
import app.scroll.ScrollRamp;
import app.taskrunner.ScheduledTask;
import app.taskrunner.TaskLog;
import app.taskrunner.TaskQueue;
import app.taskrunner.TaskScheduler;
import app.tasks.SheetStateUpdater;
import app.viewcompat.ViewPosting;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvario.shop.PaymentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runnable shared by several deferred actions; {@code kind} selects the action
 * and {@code target} is the object it works on.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object next;
        switch (kind) {
            case 0: {
                // Polls the payment status every 3 seconds until the payment is done.
                PaymentActivity paymentActivity = (PaymentActivity) target;
                if (!paymentActivity.paymentCompleted) {
                    ApiClient.getInstance().getPaymentStatus(paymentActivity.orderId, new AppWebViewClient(5, this));
                    if (paymentActivity.paymentCompleted) {
                        return;
                    }
                    paymentActivity.handler.postDelayed(this, 3000L);
                    return;
                }
                return;
            }
            case 1: {
                throw new RuntimeException((Exception) target);
            }
            case 2: {
                EdgeAutoScroller autoScroller = (EdgeAutoScroller) target;
                if (autoScroller.animating) {
                    boolean needsReset = autoScroller.needsReset;
                    ScrollRamp ramp = autoScroller.ramp;
                    if (needsReset) {
                        autoScroller.needsReset = false;
                        ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
                        ramp.stopTime = -1L;
                        ramp.lastDeltaTime = ramp.startTime;
                        ramp.stopValue = 0.5f;
                    }
                    if ((ramp.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration) || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        autoScroller.targetView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    if (ramp.lastDeltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    float rampValue = ramp.valueAt(now);
                    long elapsed = now - ramp.lastDeltaTime;
                    ramp.lastDeltaTime = now;
                    ListScrolling.scrollBy(autoScroller.listTarget, (int) (elapsed * ((((-4.0f) * rampValue) * rampValue) + (4.0f * rampValue)) * ramp.velocity));
                    ViewPosting.postOnAnimation(autoScroller.targetView, this);
                    return;
                }
                return;
            }
            case 3: {
                ((DragTracker) target).setDragState(0);
                return;
            }
            case 4: {
                ScrollbarFader fader = (ScrollbarFader) target;
                int state = fader.animationState;
                ValueAnimator valueAnimator = fader.showHideAnimator;
                if (state == 1) {
                    valueAnimator.cancel();
                } else if (state != 2) {
                    return;
                }
                fader.animationState = 3;
                valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            }
            case 5: {
                // Starts the pending item animations: removals first, then moves and changes, additions last.
                RecyclerView recyclerView = (RecyclerView) target;
                ItemAnimatorBase animatorBase = recyclerView.H;
                if (animatorBase != null) {
                    StandardItemAnimator itemAnimator = (StandardItemAnimator) animatorBase;
                    ArrayList removals = itemAnimator.pendingRemovals;
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = itemAnimator.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = itemAnimator.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = itemAnimator.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        Iterator it = removals.iterator();
                        while (it.hasNext()) {
                            ItemHolder holder = (ItemHolder) it.next();
                            View view = holder.itemView;
                            ViewPropertyAnimator animator = view.animate();
                            itemAnimator.removeAnimations.add(holder);
                            animator.setDuration(itemAnimator.removeDuration).alpha(0.0f).setListener(new RemoveAnimationListener(itemAnimator, holder, animator, view)).start();
                        }
                        removals.clear();
                        if (!movesEmpty) {
                            ArrayList movesBatch = new ArrayList();
                            movesBatch.addAll(moves);
                            itemAnimator.movesList.add(movesBatch);
                            moves.clear();
                            PendingAnimationRunner movesRunner = new PendingAnimationRunner(itemAnimator, movesBatch, 0);
                            if (removalsEmpty) {
                                movesRunner.run();
                            } else {
                                ViewPosting.postOnAnimationDelayed(((MoveEntry) movesBatch.get(0)).holder.itemView, movesRunner, itemAnimator.removeDuration);
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changesBatch = new ArrayList();
                            changesBatch.addAll(changes);
                            itemAnimator.changesList.add(changesBatch);
                            changes.clear();
                            PendingAnimationRunner changesRunner = new PendingAnimationRunner(itemAnimator, changesBatch, 1);
                            if (removalsEmpty) {
                                changesRunner.run();
                            } else {
                                ViewPosting.postOnAnimationDelayed(((ChangeEntry) changesBatch.get(0)).holder.itemView, changesRunner, itemAnimator.removeDuration);
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList additionsBatch = new ArrayList();
                            additionsBatch.addAll(additions);
                            itemAnimator.additionsList.add(additionsBatch);
                            additions.clear();
                            PendingAnimationRunner additionsRunner = new PendingAnimationRunner(itemAnimator, additionsBatch, 2);
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                additionsRunner.run();
                            } else {
                                boolean hasMoves = !movesEmpty;
                                boolean hasChanges = !changesEmpty;
                                long delay = (removalsEmpty ? 0L : itemAnimator.removeDuration) + Math.max(hasMoves ? itemAnimator.moveDuration : 0L, hasChanges ? itemAnimator.changeDuration : 0L);
                                View addedView = ((ItemHolder) additionsBatch.get(0)).itemView;
                                ViewPosting.postOnAnimationDelayed(addedView, additionsRunner, delay);
                            }
                        }
                    }
                }
                recyclerView.i0 = false;
                return;
            }
            case 6: {
                ((StaggeredGridLayoutManager) target).w0();
                return;
            }
            case 7: {
                try {
                    ComponentActivity.g((ComponentActivity) target);
                    return;
                } catch (IllegalStateException e2) {
                    if (TextUtils.equals(e2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    } else {
                        throw e2;
                    }
                }
            }
            case 8: {
                androidx.fragment.app.d_2 transitionEnd = (androidx.fragment.app.d_2) target;
                transitionEnd.a.endViewTransition(transitionEnd.b);
                transitionEnd.c.d();
                return;
            }
            case 9: {
                androidx.fragment.app.l_2 dismissTarget = (androidx.fragment.app.l_2) target;
                dismissTarget.S.onDismiss(dismissTarget.a0);
                return;
            }
            case 10: {
                ((androidx.fragment.app.C_2) target).t(true);
                return;
            }
            case 11: {
                androidx.lifecycle.z_2 lifecycleTracker = (androidx.lifecycle.z_2) target;
                int resumedCount = lifecycleTracker.b;
                androidx.lifecycle.s_2 registry = lifecycleTracker.f;
                if (resumedCount == 0) {
                    lifecycleTracker.c = true;
                    registry.d(androidx.lifecycle.k_2.ON_PAUSE);
                }
                if (lifecycleTracker.a == 0 && lifecycleTracker.c) {
                    registry.d(androidx.lifecycle.k_2.ON_STOP);
                    lifecycleTracker.d = true;
                    return;
                }
                return;
            }
            case 12: {
                // Runs queued tasks until none is left; on failure re-posts itself before rethrowing.
                while (true) {
                    TaskScheduler scheduler = (TaskScheduler) target;
                    synchronized (scheduler) {
                        next = scheduler.awaitNextTask();
                    }
                    ScheduledTask task = (ScheduledTask) next;
                    if (task == null) {
                        return;
                    }
                    TaskQueue taskQueue = task.queue;
                    Checks.requireNonNull(taskQueue);
                    TaskScheduler scheduler2 = (TaskScheduler) target;
                    Level level = Level.FINE;
                    Logger logger = TaskScheduler.logger;
                    boolean loggable = logger.isLoggable(level);
                    long startNanos = -1;
                    if (loggable) {
                        startNanos = System.nanoTime();
                        TaskLog.log(task, taskQueue, "starting");
                    }
                    try {
                        TaskScheduler.runTask(scheduler2, task);
                    } catch (Throwable error) {
                        try {
                            ((ThreadPoolExecutor) scheduler2.backend.executor).execute(this);
                            throw error;
                        } finally {
                            if (loggable) {
                                TaskLog.log(task, taskQueue, Checks.concat(TaskLog.formatDuration(System.nanoTime() - startNanos), "failed a run in "));
                            }
                        }
                    }
                    if (loggable) {
                        TaskLog.log(task, taskQueue, Checks.concat(TaskLog.formatDuration(System.nanoTime() - startNanos), "finished run in "));
                    }
                }
            }
            case 13:
                AnimatedDrawableContainer drawableContainer = (AnimatedDrawableContainer) target;
                drawableContainer.animate(true);
                drawableContainer.invalidateSelf();
                return;
            case 14: {
                HoverListView hoverListView = (HoverListView) target;
                hoverListView.resolveHoverRunnable = null;
                hoverListView.drawableStateChanged();
                return;
            }
            case 15: {
                ActionMenuView actionMenuView = ((Toolbar) target).a;
                if (actionMenuView != null) {
                    OverflowMenuPresenter presenter = actionMenuView.t;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                        return;
                    }
                    return;
                }
                return;
            }
            case 16: {
                SheetStateUpdater sheetStateUpdater = (SheetStateUpdater) target;
                sheetStateUpdater.isPosted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetStateUpdater.behavior;
                DragTracker dragTracker = bottomSheetBehavior.M;
                if (dragTracker != null && dragTracker.continueSettling()) {
                    sheetStateUpdater.continueSettlingToState(sheetStateUpdater.targetState);
                    return;
                } else {
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.A(sheetStateUpdater.targetState);
                        return;
                    }
                    return;
                }
            }
            default: {
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
                return;
            }
        }
    }
}
