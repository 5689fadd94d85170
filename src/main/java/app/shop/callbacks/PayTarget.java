package app.shop.callbacks;

import com.telvario.shop.PayActivity;

/** Holds a PayActivity together with a mode value. */
public final class PayTarget {
    public final int mode;
    public final PayActivity activity;
    /**
     * This is a plain immutable pair; nothing here interprets mode.
     */
    public PayTarget(PayActivity activity, int mode) { this.activity = activity; this.mode = mode; }
}
