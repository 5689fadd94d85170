/*
 * Plays one of several roles chosen by kind, and each role gives its own meaning to the host,
 * state and container slots that the methods cast. As a ResultCallback it posts cart results (kind
 * 0) or payment results (other kinds) to the activity's UI thread. When built by obtain (kind 7)
 * it resolves colours, drawables and fonts from a TypedArray until recycleAttributes is called.
 * Other constructors set up hidden-child index mapping (kind 3), child measurement under a root
 * (kind 9) and a context paired with a LocationManager (kind 6).
 */
package app.shop.callbacks;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.telvario.shop.CartActivity;
import com.telvario.shop.PayActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewGroupHelper implements ResultCallback, L.g_2 {

    public static ViewGroupHelper instance;
    // Selects which role this instance plays; the meaning of the three slots below depends on it.
    public final int kind;
    public Object host;
    public Object state;
    public Object container;

    /**
     * Slots for the activity callback role: container is the activity, host is the totalAmount and state
     * is the payload. onSuccess and onError rely on this layout.
     */
    public ViewGroupHelper(Activity activity, String totalAmount, Object payload, int kind) {
        this.kind = kind;
        this.container = activity;
        this.host = totalAmount;
        this.state = payload;
    }

    public static ViewGroupHelper obtain(Context context, AttributeSet attributeSet, int[] attrs, int defStyleAttr) {
        // Callers must call recycleAttributes once they finish reading attributes.
        return new ViewGroupHelper(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, 0));
    }

    /**
     * Fills the r.b in state from the widget, passes it to measurer.b and copies e, f, h and g
     * back onto the widget; state must be the r.b set by the root constructor.
     */
    public boolean measureChild(int strategy, q.d_2 widget, t.e_2 measurer) {
        int horizontalBehaviour = widget.p0[0];
        r.b measure = (r.b) this.state;
        measure.a = horizontalBehaviour;
        measure.b = widget.p0[1];
        measure.c = widget.q();
        measure.d = widget.k();
        measure.i = false;
        measure.j = strategy;
        boolean horizontalMatch = measure.a == 3;
        boolean verticalMatch = measure.b == 3;
        // Behaviour 3 with W above 0 and a matching t entry of 4 is passed on as 1; e.g. p0 = {3,
        // 1}, W = 1.5 and t[0] = 4 give measure.a = 1.
        boolean horizontalRatio = horizontalMatch && widget.W > 0.0f;
        boolean verticalRatio = verticalMatch && widget.W > 0.0f;
        int[] matchConstraints = widget.t;
        if (horizontalRatio && matchConstraints[0] == 4) {
            measure.a = 1;
        }
        if (verticalRatio && matchConstraints[1] == 4) {
            measure.b = 1;
        }
        measurer.b(widget, measure);
        widget.O(measure.e);
        widget.L(measure.f);
        widget.E = measure.h;
        widget.I(measure.g);
        // j is cleared so the shared r.b carries no strategy into the next call; i, set false
        // above, is whatever the measurer left.
        measure.j = 0;
        return measure.i;
    }

    public final void recycleAttributes() {
        ((TypedArray) this.state).recycle();
    }

    /**
     * b0 and c0 are zeroed around the O and L calls and then restored, clamped at 0: a saved -5
     * comes back as 0, and a saved 40 as 40.
     */
    public void layoutChild(q.e_2 layout, int level, int width, int height) {
        int minWidth = layout.b0;
        int minHeight = layout.c0;
        layout.b0 = 0;
        layout.c0 = 0;
        layout.O(width);
        layout.L(height);
        if (minWidth < 0) {
            layout.b0 = 0;
        } else {
            layout.b0 = minWidth;
        }
        if (minHeight < 0) {
            layout.c0 = 0;
        } else {
            layout.c0 = minHeight;
        }
        q.e_2 root = (q.e_2) this.container;
        root.t0 = level;
        root.U();
    }

    public void collectMeasurable(q.e_2 layout) {
        // The host list is cleared and refilled on each call; s0.b is set true even when no child
        // qualified.
        ArrayList measurables = (ArrayList) this.host;
        measurables.clear();
        int size = layout.q0.size();
        for (int i = 0; i < size; i++) {
            q.d_2 widget = (q.d_2) layout.q0.get(i);
            int[] behaviours = widget.p0;
            if (behaviours[0] == 3 || behaviours[1] == 3) {
                measurables.add(widget);
            }
        }
        layout.s0.b = true;
    }

    public View getChildAt(int index) {
        int offsetIndex = getOffsetIndex(index);
        return ((Y.B_2) this.host).a.getChildAt(offsetIndex);
    }

    public int getVisibleChildCount() {
        // E.g. 7 children with 2 entries in the container list give 5.
        return ((Y.B_2) this.host).a.getChildCount() - ((ArrayList) this.container).size();
    }

    @Override
    public void onError(String error) {
        // Kind 0 expects container to be a CartActivity and any other kind a PayActivity; errors
        // go out as UiUpdateTask2 code 4 or 16.
        switch (this.kind) {
            case 0:
                ((CartActivity) this.container).runOnUiThread(new UiUpdateTask2(this, 4, error));
                break;
            default:
                ((PayActivity) this.container).runOnUiThread(new UiUpdateTask2(this, 16, error));
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // host is passed on as the total amount and state as the payload, as the activity
        // constructor stored them.
        switch (this.kind) {
            case 0:
                ((CartActivity) this.container).runOnUiThread(new ActionRunnable(this, (JSONObject) result, (String) this.host, (JSONArray) this.state, 0));
                break;
            default:
                ((PayActivity) this.container).runOnUiThread(new ActionRunnable(this, (JSONObject) result, (String) this.host, (String) this.state, 3));
                break;
        }
    }

    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = (TypedArray) this.state;
        // Falls back to the TypedArray's own colour when the attribute is unset, the id is 0 or
        // y.e_2.c returns null.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colors = y.e_2.c((Context) this.host, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public Drawable getDrawable(int index) {
        TypedArray typedArray = (TypedArray) this.state;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return e.E_2.k((Context) this.host, resourceId);
            }
        }
        return typedArray.getDrawable(index);
    }

    public Drawable getCachedDrawable(int index) {
        // Unlike getDrawable, this returns null instead of falling back when the attribute is
        // unset or has no resource id.
        if (((TypedArray) this.state).hasValue(index)) {
            int resourceId = ((TypedArray) this.state).getResourceId(index, 0);
            if (resourceId != 0) {
                k.s_2 manager = k.s_2.a();
                Context context = (Context) this.host;
                Drawable drawable;
                synchronized (manager) {
                    drawable = manager.a.g(context, resourceId, true);
                }
                return drawable;
            }
        }
        return null;
    }

    public final Typeface getFont(int index, int style, k.U_2 fontCallback) {
        int resourceId = ((TypedArray) this.state).getResourceId(index, 0);
        if (resourceId == 0) {
            return null;
        }
        // One TypedValue is created lazily in container and reused by later calls.
        if (((TypedValue) this.container) == null) {
            this.container = new TypedValue();
        }
        TypedValue typedValue = (TypedValue) this.container;
        ThreadLocal threadLocal = z.n_2.a;
        Context context = (Context) this.host;
        if (context.isRestricted()) {
            return null;
        }
        return z.n_2.c(context, resourceId, typedValue, style, fontCallback, true, false);
    }

    public final List copyHiddenViews() {
        // An empty list returns the shared empty list without locking; otherwise the copy is taken
        // under the list's lock, so callers get a snapshot.
        if (((ArrayList) this.host).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized (((ArrayList) this.host)) {
            return new ArrayList((ArrayList) this.host);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 3:
                return ((Y.b) this.state).toString() + ", hidden list:" + ((ArrayList) this.container).size();
            default:
                return super.toString();
        }
    }

    // Maps an index among visible children to the underlying child index, skipping hidden ones.
    public int getOffsetIndex(int index) {
        if (index < 0) {
            return -1;
        }
        int childCount = ((Y.B_2) this.host).a.getChildCount();
        int offset = index;
        while (offset < childCount) {
            // The loop moves offset by the gap between index and offset minus b(offset) until the
            // two meet; e.g. index 2 with b(2) = 1 moves offset to 3, and if b(3) = 1 it stops
            // there.
            int diff = index - (offset - ((Y.b) this.state).b(offset));
            if (diff == 0) {
                // Offsets where d is true are then stepped over; the -1 below means no offset
                // under the child count matched.
                while (((Y.b) this.state).d(offset)) {
                    offset++;
                }
                return offset;
            }
            offset += diff;
        }
        return -1;
    }

    public View getChildView(int index) {
        return ((Y.B_2) this.host).a.getChildAt(index);
    }

    public int getChildCount() {
        return ((Y.B_2) this.host).a.getChildCount();
    }

    public ViewGroupHelper(Object host, Object state, Object container, int kind) {
        this.kind = kind;
        this.host = host;
        this.state = state;
        this.container = container;
    }

    public ViewGroupHelper(int kind) {
        this.kind = kind;
        // Kind 8 leaves all slots null; any other kind built here gets an ArrayList in host and a
        // HashMap in state.
        switch (kind) {
            case 8:
                break;
            default:
                this.host = new ArrayList();
                this.state = new HashMap();
                break;
        }
    }

    /**
     * container is the list whose size getVisibleChildCount subtracts and toString reports.
     */
    public ViewGroupHelper(Y.B_2 callback) {
        this.kind = 3;
        this.host = callback;
        this.state = new Y.b();
        this.container = new ArrayList();
    }

    public ViewGroupHelper(Context context, TypedArray typedArray) {
        this.kind = 7;
        this.host = context;
        this.state = typedArray;
    }

    public ViewGroupHelper(Context context, LocationManager locationManager) {
        this.kind = 6;
        this.container = new e.G_2();
        this.host = context;
        this.state = locationManager;
    }

    /**
     * host is the list that collectMeasurable refills, and container is the root that layoutChild
     * updates.
     */
    public ViewGroupHelper(q.e_2 root) {
        this.kind = 9;
        this.host = new ArrayList();
        this.state = new r.b();
        this.container = root;
    }

    /**
     * These accessors cast state, container and host without checks, so the slots must hold a
     * ClipDescription and Uris.
     */
    @Override
    public ClipDescription a() {
        return (ClipDescription) this.state;
    }

    @Override
    public void b() {
    }

    @Override
    public Uri c() {
        return (Uri) this.container;
    }

    @Override
    public Object d() {
        return null;
    }

    @Override
    public Uri e() {
        return (Uri) this.host;
    }
}
