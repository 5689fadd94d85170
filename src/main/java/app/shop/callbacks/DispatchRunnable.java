/*
 * Runs one of several unrelated deferred actions, chosen by kind, on target, which each case casts
 * to the type it needs; a kind paired with the wrong target type fails with ClassCastException.
 * Three cases post this same instance again so one object keeps working until a stop condition
 * holds: payment polling through the activity handler, edge auto-scrolling through
 * postOnAnimation, and the task-draining loop through the executor after a failure. The other
 * cases do one UI step and return.
 */
package app.shop.callbacks;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import app.appcompat.HoverListView;
import app.checks.Checks;
import app.shop.TaggedWrapper;
import app.drag.DragTracker;
import app.drawable.AnimatedDrawableContainer;
import app.recycler.ScrollbarFader;
import app.scroll.EdgeAutoScroller;
import androidx.core.widget.ListViewCompat;
import app.scroll.ScrollRamp;
import app.taskrunner.ScheduledTask;
import app.taskrunner.TaskLog;
import app.taskrunner.TaskQueue;
import app.taskrunner.TaskScheduler;
import androidx.core.view.ViewCompat;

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
    /**
     * Cases 0–4 and 12–14 are handled explicitly. Any other value, including 5–11, falls to the
     * default branch, which treats target as a View and asks for the soft keyboard.
     */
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
                if (!paymentActivity.paymentDone) {
                    ApiClient.getInstance().getPaymentStatus(paymentActivity.orderNo, new TaggedWrapper(5, this));
                    // paymentDone is read again after the status request is issued. If it is
                    // already true, no further poll is posted and the loop ends.
                    if (paymentActivity.paymentDone) {
                        return;
                    }
                    paymentActivity.handler.postDelayed(this, 3000L);
                    return;
                }
                return;
            }
            case 1: {
                // Target must be an Exception. It is rethrown wrapped in an unchecked
                // RuntimeException on whatever thread runs this.
                throw new RuntimeException((Exception) target);
            }
            case 2: {
                EdgeAutoScroller autoScroller = (EdgeAutoScroller) target;
                if (autoScroller.animating) {
                    boolean needsReset = autoScroller.needsReset;
                    ScrollRamp ramp = autoScroller.ramp;
                    // A pending reset restarts the ramp at the current animation time. stopTime of
                    // -1 marks it as not stopping, and lastDeltaTime gets a base so the first
                    // delta below is measured from now.
                    if (needsReset) {
                        autoScroller.needsReset = false;
                        ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
                        ramp.stopTime = -1L;
                        ramp.lastDeltaTime = ramp.startTime;
                        ramp.stopValue = 0.5f;
                    }
                    // Scrolling ends once the ramp-down has run out, meaning a stop time is set
                    // and now is past stopTime plus rampDownDuration, or once the scroller reports
                    // it should not animate. Not re-posting is what stops it.
                    if ((ramp.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration) || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Action 3 is MotionEvent.ACTION_CANCEL. The view drops its in-progress
                        // touch gesture before scrolling is driven from here, and the event is
                        // recycled right after use.
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        autoScroller.targetView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // A zero lastDeltaTime means the ramp was never started, so no elapsed time
                    // can be computed.
                    if (ramp.lastDeltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    float rampValue = ramp.valueAt(now);
                    long elapsed = now - ramp.lastDeltaTime;
                    ramp.lastDeltaTime = now;
                    // Distance is elapsed × 4r(1−r) × velocity, truncated to int. For example, r =
                    // 0.5 gives a factor of 1, so 16 ms at velocity 0.5 scrolls 8. At r = 0 or r =
                    // 1 the factor is 0 and nothing scrolls.
                    ListViewCompat.scrollListBy(autoScroller.listTarget, (int) (elapsed * ((((-4.0f) * rampValue) * rampValue) + (4.0f * rampValue)) * ramp.velocity));
                    // Re-posting on the next animation frame keeps scrolling while the checks
                    // above pass.
                    ViewCompat.postOnAnimation(autoScroller.targetView, this);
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
                // State 1 cancels the running animator, then fades out. State 2 fades out
                // directly. Any other state is left untouched. The fade runs from the current
                // animated value to 0 over 500 ms and leaves the state at 3.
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
            case 12: {
                // Runs queued tasks until none is left; on failure re-posts itself before rethrowing.
                while (true) {
                    TaskScheduler scheduler = (TaskScheduler) target;
                    // Only the fetch of the next task holds the scheduler lock, so the task itself
                    // runs unlocked. A null task ends the loop and this run.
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
                    // Timing and "starting", "finished" and "failed" logs happen only when FINE is
                    // loggable. Otherwise startNanos stays at -1 and is never read.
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
                // The drawable container animates with true and is then invalidated so it redraws.
                AnimatedDrawableContainer drawableContainer = (AnimatedDrawableContainer) target;
                drawableContainer.animate(true);
                drawableContainer.invalidateSelf();
                return;
            case 14: {
                HoverListView hoverListView = (HoverListView) target;
                // The pending hover-resolve runnable reference is cleared before the drawable
                // state is refreshed.
                hoverListView.resolveHoverRunnable = null;
                hoverListView.drawableStateChanged();
                return;
            }
            default: {
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
                return;
            }
        }
    }
}
