/*
 * Does three unrelated jobs, selected by kind, which is fixed by whichever constructor ran. Kind 0
 * relays a result for MainActivity (built with an id, a button TextView and a tag). Kind 1 relays
 * an order update result for OrderDetailActivity. Kind 2 tints an ImageView. The fields are reused
 * across kinds, so owner, target, index and extra hold different types, and every cast assumes the
 * matching kind. onSuccess and onError treat every non-zero kind as the order-update case, while
 * applyTint and loadAttributes assume kind 2.
 */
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
import androidx.appcompat.content.res.AppCompatResources;
import app.view.ViewGroupHolder;
import androidx.core.widget.ImageViewCompat;
import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderDetailActivity;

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

    /**
     * Set once by a constructor to 0, 1 or 2 and read by the switch in both result methods.
     */
    public final int kind;
    /**
     * Holds MainActivity for kind 0 and OrderDetailActivity for kind 1. For kind 2 it holds a
     * TintState that applyTint creates on first use on API 21.
     */
    public Object owner;
    public final Object target;
    public int index;
    public Object extra;

    /**
     * Kind 0: index holds the coupon id, extra holds the tag and target holds the button TextView.
     */
    public ImageHelperCallback(int couponId, TextView claimButton, MainActivity activity, String couponTag) {
        this.kind = 0;
        this.owner = activity;
        this.target = claimButton;
        this.index = couponId;
        this.extra = couponTag;
    }

    /**
     * Kind 1: index holds the recomputed shipping fee, extra holds the formatted total, and target
     * holds the tagged address string sent with the update.
     */
    public ImageHelperCallback(OrderDetailActivity activity, int shippingFee, String totalAmount, String address) {
        this.kind = 1;
        this.owner = activity;
        this.index = shippingFee;
        this.extra = totalAmount;
        this.target = address;
    }

    /**
     * Kind 2 leaves owner and extra null. applyTint fills owner on API 21, and it reads extra only
     * as a fallback TintState.
     */
    public ImageHelperCallback(ImageView imageView) {
        this.kind = 2;
        this.index = 0;
        this.target = imageView;
    }

    @Override
    public final void onSuccess(Object data) {
        switch (kind) {
            case 0:
                TextView claimButton = (TextView) this.target;
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.runOnUiThread(new OrderActionTask(this, claimButton, this.index, (String) this.extra));
                break;
            default:
                // Every non-zero kind lands here. new Handler() binds to the calling thread's
                // Looper, so this needs a thread that has one. The OrderActionTask carrying fee,
                // total and address then runs 300 ms later on that Looper.
                new Handler().postDelayed(new OrderActionTask(this, this.index, (String) this.extra, (String) this.target), 300);
                break;
        }
    }

    @Override
    public final void onError(String errorMsg) {
        switch (kind) {
            case 0:
                TextView claimButton = (TextView) this.target;
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.runOnUiThread(new UiActionTask(this, claimButton, errorMsg));
                break;
            default:
                OrderDetailActivity orderDetailActivity = (OrderDetailActivity) this.owner;
                // Every non-zero kind passes the error text to a UiUpdateTask2 with code 11, run
                // on the order page's UI thread.
                orderDetailActivity.runOnUiThread(new UiUpdateTask2(this, 11, errorMsg));
                break;
        }
    }

    /**
     * Reapplies tint to the ImageView's current drawable and does nothing when the view has none.
     * On API 21 it copies the view's tint list and mode into the TintState kept in owner; if
     * either is set, it tints with that state and returns. Otherwise, and on every other API
     * level, it falls back to the TintState in extra when one is present.
     */
    public final void applyTint() {
        ImageView imageView = (ImageView) this.target;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableHelper.fix(drawable);
        }
        if (drawable != null) {
            int sdk = Build.VERSION.SDK_INT;
            // The outer sdk <= 21 test combined with the inner sdk == 21 test means only API 21
            // takes the view-tint path. Lower levels go straight to the extra fallback.
            if (sdk <= 21) {
                if (sdk == 21) {
                    TintState internalImageTint = (TintState) this.owner;
                    if (internalImageTint == null) {
                        internalImageTint = new TintState(0);
                        this.owner = internalImageTint;
                    }
                    // Refill the tint state from the view's current tint list and mode
                    internalImageTint.tintList = null;
                    internalImageTint.hasTintList = false;
                    internalImageTint.tintMode = null;
                    internalImageTint.hasTintMode = false;
                    // The flags were cleared just above, so a tint list or mode removed from the
                    // view since the last call does not linger in the reused state.
                    ColorStateList tint = ImageViewCompat.getImageTintList(imageView);
                    if (tint != null) {
                        internalImageTint.hasTintList = true;
                        internalImageTint.tintList = tint;
                    }
                    PorterDuff.Mode tintMode = ImageViewCompat.getImageTintMode(imageView);
                    if (tintMode != null) {
                        internalImageTint.hasTintMode = true;
                        internalImageTint.tintMode = tintMode;
                    }

                    // When the view has neither tint list nor mode, execution falls through to the
                    // extra TintState instead of returning.
                    if (internalImageTint.hasTintList || internalImageTint.hasTintMode) {
                        DrawableTinter.tint(drawable, internalImageTint, imageView.getDrawableState());
                        return;
                    }
                }
            }

            TintState imageTint = (TintState) this.extra;
            if (imageTint != null) {
                DrawableTinter.tint(drawable, imageTint, imageView.getDrawableState());
            }
        }
    }

    /**
     * Reads ImageView attributes from the IMAGE_VIEW styleable and hands them to
     * ViewGroupHolder.loadAttributes. It loads a drawable from index 1 when the view has none,
     * then applies the tint list from index 2 and the tint mode from index 3 through
     * ImageViewCompat.
     */
    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageView imageView = (ImageView) this.target;
        ViewGroupHelper helper =
                ViewGroupHelper.obtain(
                        imageView.getContext(), attrs, Styleables.IMAGE_VIEW, defStyleAttr);
        ViewGroupHolder.loadAttributes(
                imageView,
                imageView.getContext(),
                Styleables.IMAGE_VIEW,
                attrs,
                (TypedArray) helper.state,
                defStyleAttr);

        try {
            Drawable drawable = imageView.getDrawable();
            TypedArray typedArray = (TypedArray) helper.state;
            if (drawable == null) {
                // -1 is the not-set sentinel, so only a real resource id triggers the
                // AppCompatResources lookup.
                int resourceId = typedArray.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable =
                            AppCompatResources.getDrawable(
                                    imageView.getContext(), resourceId);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                DrawableHelper.fix(drawable);
            }

            if (typedArray.hasValue(2)) {
                ColorStateList tint = helper.getColorStateList(2);
                int sdk = Build.VERSION.SDK_INT;

                // On API 21 the code then syncs the drawable's state with the view's drawable
                // state and sets the drawable on the view again. On other levels setImageTintList
                // alone is used.
                ImageViewCompat.setImageTintList(imageView, tint);
                if (sdk == 21) {
                    drawable = imageView.getDrawable();
                    boolean hasTint = (drawable != null && ImageViewCompat.getImageTintList(imageView) != null);
                    if (hasTint) {
                        if (drawable.isStateful()) {
                            drawable.setState(imageView.getDrawableState());
                        }
                        imageView.setImageDrawable(drawable);
                    }
                }
            }

            if (typedArray.hasValue(3)) {
                PorterDuff.Mode tintMode =
                        DrawableHelper.parseTintMode(
                                typedArray.getInt(3, -1), null);
                int sdk = Build.VERSION.SDK_INT;
                ImageViewCompat.setImageTintMode(imageView, tintMode);
                if (sdk == 21) {
                    drawable = imageView.getDrawable();
                    boolean hasTint = (drawable != null && ImageViewCompat.getImageTintList(imageView) != null);
                    if (hasTint) {
                        if (drawable.isStateful()) {
                            drawable.setState(imageView.getDrawableState());
                        }
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
        } finally {
            // Recycling in finally releases the typed attributes even if a drawable lookup or tint
            // call throws.
            helper.recycleAttributes();
        }
    }

}
