package app.shop.callbacks;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.DrawableHelper;
import app.drawable.DrawableTinter;
import app.res.Styleables;
import app.tint.TintState;
import app.ui.ResourceLoader;
import app.view.ViewGroupHolder;
import app.widget.ImageTintSupport;
import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderDetailActivity;

import org.json.JSONObject;

/**
 * Multi-purpose helper whose behaviour is selected by {@link #kind}:
 * <ul>
 *   <li>0 — result callback for {@link MainActivity}, forwarded to the UI thread.</li>
 *   <li>1 — result callback for an order update in {@link OrderDetailActivity}; on success
 *       the follow-up task runs after 300ms.</li>
 *   <li>2 — tint helper for an {@link ImageView}.</li>
 * </ul>
 */
public final class ImageHelperCallback implements ResultCallback {

    public final int kind;
    public Object owner;
    public final Object target;
    public int index;
    public Object extra;

    public ImageHelperCallback(int index, TextView target, MainActivity owner, String extra) {
        this.kind = 0;
        this.owner = owner;
        this.target = target;
        this.index = index;
        this.extra = extra;
    }

    public ImageHelperCallback(OrderDetailActivity owner, int index, String extra, String target) {
        this.kind = 1;
        this.owner = owner;
        this.index = index;
        this.extra = extra;
        this.target = target;
    }

    public ImageHelperCallback(ImageView target) {
        this.kind = 2;
        this.index = 0;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object data) {
        switch (kind) {
            case 0:
                TextView targetView_0 = (TextView) this.target;
                MainActivity activity_5 = (MainActivity) this.owner;
                activity_5.runOnUiThread(new OrderActionTask(this, targetView_0, this.index, (String) this.extra));
                break;
            default:
                JSONObject json_6 = (JSONObject) data;
                new Handler().postDelayed(new OrderActionTask(this, this.index, (String) this.extra, (String) this.target), 300);
                break;
        }
    }

    @Override
    public final void onError(String errorMsg) {
        switch (kind) {
            case 0:
                TextView targetView_1 = (TextView) this.target;
                MainActivity activity_6 = (MainActivity) this.owner;
                activity_6.runOnUiThread(new UiActionTask(this, targetView_1, errorMsg));
                break;
            default:
                OrderDetailActivity activity_7 = (OrderDetailActivity) this.owner;
                activity_7.runOnUiThread(new UiUpdateTask2(this, 11, errorMsg));
                break;
        }
    }

    public final void applyTint() {
        ImageView imgView = (ImageView) this.target;
        Drawable drawable = imgView.getDrawable();
        if (drawable != null) {
            DrawableHelper.fix(drawable);
        }
        if (drawable != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk <= 21) {
                if (sdk == 21) {
                    TintState imagehelper = (TintState) this.owner;
                    if (imagehelper == null) {
                        imagehelper = new TintState(0);
                        this.owner = imagehelper;
                    }
                    // Refill the tint state from the view's current tint list and mode
                    imagehelper.tintList = null;
                    imagehelper.hasTintList = false;
                    imagehelper.tintMode = null;
                    imagehelper.hasTintMode = false;
                    ColorStateList tint = ImageTintSupport.getTintList(imgView);
                    if (tint != null) {
                        imagehelper.hasTintList = true;
                        imagehelper.tintList = tint;
                    }
                    PorterDuff.Mode tintMode = ImageTintSupport.getTintMode(imgView);
                    if (tintMode != null) {
                        imagehelper.hasTintMode = true;
                        imagehelper.tintMode = tintMode;
                    }

                    if (imagehelper.hasTintList || imagehelper.hasTintMode) {
                        DrawableTinter.tint(drawable, imagehelper, imgView.getDrawableState());
                        return;
                    }
                }
            }

            TintState imagehelper_2 = (TintState) this.extra;
            if (imagehelper_2 != null) {
                DrawableTinter.tint(drawable, imagehelper_2, imgView.getDrawableState());
            }
        }
    }

    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageView obj = (ImageView) this.target;
        ViewGroupHelper helper =
                ViewGroupHelper.obtain(
                        obj.getContext(), attrs, Styleables.IMAGE_VIEW, defStyleAttr);
        ViewGroupHolder.loadAttributes(
                obj,
                obj.getContext(),
                Styleables.IMAGE_VIEW,
                attrs,
                (TypedArray) helper.state,
                defStyleAttr);

        try {
            Drawable drawable = obj.getDrawable();
            TypedArray state = (TypedArray) helper.state;
            if (drawable == null) {
                int resourceId = state.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable =
                            ResourceLoader.getDrawable(
                                    obj.getContext(), resourceId);
                    if (drawable != null) {
                        obj.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                DrawableHelper.fix(drawable);
            }

            if (state.hasValue(2)) {
                ColorStateList tint = helper.getColorStateList(2);
                int sdk = Build.VERSION.SDK_INT;

                ImageTintSupport.setTintList(obj, tint);
                if (sdk == 21) {
                    drawable = obj.getDrawable();
                    boolean hasTint = (drawable != null && ImageTintSupport.getTintList(obj) != null);
                    if (hasTint) {
                        if (drawable.isStateful()) {
                            drawable.setState(obj.getDrawableState());
                        }
                        obj.setImageDrawable(drawable);
                    }
                }
            }

            if (state.hasValue(3)) {
                PorterDuff.Mode tintMode =
                        DrawableHelper.parseTintMode(
                                state.getInt(3, -1), null);
                int sdk = Build.VERSION.SDK_INT;
                ImageTintSupport.setTintMode(obj, tintMode);
                if (sdk == 21) {
                    drawable = obj.getDrawable();
                    boolean hasTint = (drawable != null && ImageTintSupport.getTintList(obj) != null);
                    if (hasTint) {
                        if (drawable.isStateful()) {
                            drawable.setState(obj.getDrawableState());
                        }
                        obj.setImageDrawable(drawable);
                    }
                }
            }
        } finally {
            helper.recycleAttributes();
        }
    }

}
