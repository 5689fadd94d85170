/*
 * Runs one small UI step after background work finishes, picked by an integer kind, with the
 * target object cast to whatever that kind needs. The steps include hiding loading views,
 * restoring the main screen after sign-in, refreshing order, cart, pay and product screens, and
 * syncing the app's locales with the system. Kinds without their own case recreate the target
 * activity, on older SDKs through a reflective relaunch prepared by Recreator. No state is kept
 * between runs apart from the static fields read or written on AppDelegate and Recreator.
 */
package app.tasks;

import app.shop.TaggedWrapper;

import endicon.DropdownDelegate;
import endicon.IconDelegate;

import platform.LocaleSet;
import platform.PlatformLocales;

import app.shop.callbacks.SpinnerSelectListener;
import app.shop.callbacks.ProductDetailCallback;
import app.shop.callbacks.RegisterCallback;
import app.shop.callbacks.DispatchHandler;
import app.shop.callbacks.OrderDeleteCallback;
import app.shop.callbacks.UiThreadResultCallback;
import app.shop.callbacks.PayClickListener;
import app.shop.callbacks.PayCallback;
import app.shop.callbacks.CartCallback;

import app.fonts.ActivityHolder;
import fonts.PostedAction;

import delegate.AppDelegate;
import delegate.AppDialog;
import delegate.DelegateImpl;
import delegate.LocaleParser;
import delegate.LocaleServiceCompat;

import helpers.JsonBodies;

import recreation.RecreationWatcher;
import recreation.Recreator;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.telvario.shop.CartActivity;
import com.telvario.shop.FavoritesActivity;
import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.PayActivity;
import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.R;
import com.telvario.shop.WriteReviewActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of many small UI tasks picked by kind; target must be the type that kind casts it to,
 * or run() throws ClassCastException. Kinds without a case of their own take the activity
 * recreation path in default.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch in run(); any value other than 1–22 and 26 goes to the recreate path.
     */
    public final int kind;
    /**
     * Its runtime type must match the cast made by the chosen branch, so a kind and its target
     * must be paired when the task is built.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every branch returns on its own; none falls through into the next case.
        switch (kind) {
            case 1:
                ((IconDelegate) target).setIconChecked(true);
                return;
            // Reads whether the dropdown's popup is showing and copies that into both the icon
            // state and the stored flag, so the two cannot disagree.
            case 2: {
                DropdownDelegate dropdown = (DropdownDelegate) target;
                boolean popupShowing = dropdown.textView.isPopupShowing();
                dropdown.setIconActivated(popupShowing);
                dropdown.popupShowing = popupShowing;
                return;
            }
            case 3: {
                ((JSONObject) target).optString("error", "获取详情失败");
                return;
            }
            case 4: {
                ((Exception) target).getMessage();
                return;
            }
            case 5: {
                ((IOException) target).getMessage();
                return;
            }
            // Swaps the cart's loading view for its content once data is ready; the activity comes
            // from the wrapper's value field.
            case 6: {
                CartActivity cart = (CartActivity) ((TaggedWrapper) target).value;
                cart.loadingView.setVisibility(View.GONE);
                cart.contentView.setVisibility(View.VISIBLE);
                return;
            }
            case 7: {
                int i = CartActivity.DEFAULT_INDEX;
                ((CartActivity) ((CartCallback) target).owner.activity).loadCart();
                return;
            }
            case 8: {
                int i = CartActivity.DEFAULT_INDEX;
                ((CartActivity) ((CartCallback) target).owner.activity).loadCart();
                return;
            }
            // Only the loading view is hidden here; the favorites content view is left as it is.
            case 9: {
                ((FavoritesActivity) ((TaggedWrapper) target).value).loadingView.setVisibility(View.GONE);
                return;
            }
            // Restores the main screen after registration: the overlay is removed from its parent
            // and the field is cleared, so a later run sees null and skips removal.
            case 10: {
                MainActivity main = ((RegisterCallback) target).activity;
                View overlay = main.loadingOverlay;
                if (overlay != null) {
                    ViewGroup parent = (ViewGroup) overlay.getParent();
                    if (parent != null) {
                        parent.removeView(main.loadingOverlay);
                    }
                    main.loadingOverlay = null;
                }
                main.findViewById(R.id.bottomNavigationLayout).setVisibility(View.VISIBLE);
                main.findViewById(R.id.categoryScroll).setVisibility(View.VISIBLE);
                main.searchInput.setVisibility(View.VISIBLE);
                main.productGrid.setVisibility(View.VISIBLE);
                // The profile button is drawn at full opacity and the other two tabs at 0.6,
                // marking profile as the current tab before its click below.
                main.profileButton.setAlpha(1.0f);
                main.favoriteButton.setAlpha(0.6f);
                main.orderButton.setAlpha(0.6f);
                // Reloads products with an empty query, then clicks the profile button so its own
                // listener runs with the main views already visible.
                main.loadProducts("");
                main.profileButton.performClick();
                Toast.makeText(main, "注册成功！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Same restore sequence as kind 10, but the activity comes from the dispatch handler's
            // field and the toast text differs.
            case 11: {
                MainActivity main = (MainActivity) ((DispatchHandler) target).readyAsyncCalls;
                View overlay = main.loadingOverlay;
                if (overlay != null) {
                    ViewGroup parent = (ViewGroup) overlay.getParent();
                    if (parent != null) {
                        parent.removeView(main.loadingOverlay);
                    }
                    main.loadingOverlay = null;
                }
                main.findViewById(R.id.bottomNavigationLayout).setVisibility(View.VISIBLE);
                main.findViewById(R.id.categoryScroll).setVisibility(View.VISIBLE);
                main.searchInput.setVisibility(View.VISIBLE);
                main.productGrid.setVisibility(View.VISIBLE);
                main.profileButton.setAlpha(1.0f);
                main.favoriteButton.setAlpha(0.6f);
                main.orderButton.setAlpha(0.6f);
                main.loadProducts("");
                main.profileButton.performClick();
                Toast.makeText(main, "欢迎登录！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Puts the tracking area back to its no-update state: status text reset, query button
            // re-enabled for another try, timeline emptied.
            case 12: {
                OrderDetailActivity detail = ((OrderDeleteCallback) target).activity;
                detail.trackingStatusView.setText("暂无物流更新，请稍后查询");
                detail.trackingQueryButton.setEnabled(true);
                detail.timelineContainer.removeAllViews();
                return;
            }
            // Shows the deletion toast before finish() so it is queued while the activity is still
            // alive.
            case 13: {
                Activity detail = ((OrderDeleteCallback) target).activity;
                Toast.makeText(detail, "✅ 订单已删除", Toast.LENGTH_SHORT).show();
                detail.finish();
                return;
            }
            case 14: {
                int i = OrderListActivity.INITIAL_INDEX;
                ((OrderListActivity) target).loadOrders();
                return;
            }
            // Confirms the deletion and then reloads the list so the removed order disappears.
            case 15: {
                OrderListActivity orders = ((UiThreadResultCallback) target).orderListActivity;
                Toast.makeText(orders, "订单已删除", Toast.LENGTH_SHORT).show();
                int i = OrderListActivity.INITIAL_INDEX;
                orders.loadOrders();
                return;
            }
            // Rebuilds the coupon chooser from pay.couponArray; a null or empty array hides the
            // coupon section and selects nothing.
            case 16: {
                PayActivity pay = ((PayCallback) target).activity;
                org.json.JSONArray coupons = pay.couponArray;
                if (coupons != null && coupons.length() != 0) {
                    pay.couponLayout.setVisibility(View.VISIBLE);
                    pay.couponOptionsLayout.removeAllViews();
                    pay.discountAmountText.setOnClickListener(new PayClickListener(pay, 1));
                    // The first option is always the no-coupon choice with a discount of 0.0.
                    pay.addCouponOption(null, "不使用优惠券", 0.0);
                    for (int i = 0; i < pay.couponArray.length(); i++) {
                        try {
                            JSONObject coupon = pay.couponArray.getJSONObject(i);
                            String title = coupon.optString("title", "优惠券");
                            double discount = coupon.optDouble("discount", 0.0);
                            double minAmount = coupon.optDouble("min_amount", 0.0);
                            // The label truncates both amounts to int while the real double is
                            // passed on; for example, discount 10.5 and min_amount 100 give a
                            // label showing 10 and 100 but a discount of 10.5.
                            pay.addCouponOption(coupon, title + " 减¥" + ((int) discount) + " (满¥" + ((int) minAmount) + ")", discount);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    pay.couponLayout.setVisibility(View.GONE);
                }
                JSONArray couponList = pay.couponArray;
                // Preselects the first coupon whenever the array is non-empty and recomputes the
                // coupon and total displays, so the screen opens with a discount applied.
                if (couponList != null && couponList.length() > 0) {
                    // Preselect the first coupon.
                    try {
                        JSONObject firstCoupon = pay.couponArray.getJSONObject(0);
                        double firstDiscount = firstCoupon.optDouble("discount", 0.0);
                        pay.selectedCoupon = firstCoupon;
                        pay.discount = firstDiscount;
                        pay.updateCouponDisplay();
                        pay.updateTotalDisplay();
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            }
            // Re-enables the add-to-cart button after the request completes, so the user can add
            // again.
            case 17: {
                ProductDetailActivity product = ((ProductDetailCallback) target).activity;
                product.addToCartButton.setEnabled(true);
                Toast.makeText(product, "✅ 已加入购物车", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty region code clears the shipping label; "CN" sets a fixed label and color
            // and zeroes the fee; any other code leaves the label and shippingFee unchanged.
            case 18: {
                ProductDetailActivity product = (ProductDetailActivity) ((SpinnerSelectListener) target).target;
                if (product.regionCode.isEmpty()) {
                    product.shippingLabel.setText("");
                    return;
                } else if ("CN".equals(product.regionCode)) {
                    product.shippingLabel.setText("包邮");
                    product.shippingLabel.setTextColor(-11751600);
                    product.shippingFee = 0.0;
                    return;
                } else {
                    return;
                }
            }
            case 19: {
                ActivityHolder holder = (ActivityHolder) target;
                int index = ProductDetailActivity.DEFAULT_SELECTION_INDEX;
                return;
            }
            case 20: {
                // Passes setResult(-1), which is Activity.RESULT_OK, to the caller before
                // finishing.
                Activity review = (WriteReviewActivity) ((TaggedWrapper) target).value;
                Toast.makeText(review, "评价成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                review.setResult(-1);
                review.finish();
                return;
            }
            // Makes the activity rebuild its options menu on the next display.
            case 21:
                ((ComponentActivity) target).invalidateOptionsMenu();
                return;
            case 22:
                AppDialog.runPosted((AppDialog) target);
                return;
            // On SDK 33 and above, syncs app locales with the system once, using the enabled state
            // of the AppLocalesMetadataHolderService component as the marker that the sync is
            // done.
            case 26: {
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = (Context) target;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // A value of 1 is COMPONENT_ENABLED_STATE_ENABLED; once the component is
                    // enabled, later runs skip the sync entirely.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleSet locales;
                        if (JsonBodies.useDelegates()) {
                            // Use the locale service of the first live delegate that still has a context.
                            Object systemService = null;
                            // Delegates are held weakly, so cleared references and delegates
                            // without a context are skipped until one yields the locale service.
                            Iterator iterator = AppDelegate.activeDelegates.iterator();
                            while (iterator.hasNext()) {
                                AppDelegate delegate = (AppDelegate) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((DelegateImpl) delegate).context;
                                if (delegateContext == null) {
                                    continue;
                                }
                                systemService = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (systemService != null) {
                                LocaleList list = LocaleServiceCompat.getLocales(systemService);
                                locales = new LocaleSet(new PlatformLocales(list));
                            } else {
                                locales = LocaleSet.EMPTY;
                            }
                        } else {
                            locales = AppDelegate.requestedLocales;
                            if (locales == null) {
                                locales = LocaleSet.EMPTY;
                            }
                        }
                        // Stored locales are written to the system only when no locales are
                        // currently set, so a locale the system already holds is never
                        // overwritten.
                        if (locales.impl.isEmpty()) {
                            String stored = JsonBodies.readStoredLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleServiceCompat.setLocales(systemService, LocaleParser.parse(stored));
                            }
                        }
                        // Flags 1 and 1 mean enabled and DONT_KILL_APP, so the marker is set
                        // without stopping the running app.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every SDK level, including when the sync was skipped.
                AppDelegate.localesSynced = true;
                return;
            }
            // Recreates the activity unless it is already finishing, in which case nothing
            // happens.
            default: {
                Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        // Reading a static field forces Recreator's class initialization, so its
                        // reflective fields and methods are resolved before the checks below.
                        Class holderClass = Recreator.holderClass;
                        activity.recreate();
                        return;
                    }
                    Class holderClass = Recreator.holderClass;
                    // On SDK 26 and 27 the relaunch method is required; without it the code falls
                    // back to a plain recreate.
                    boolean relaunchNeeded = sdk == 26 || sdk == 27;
                    Method relaunch = Recreator.relaunchMethod;
                    if (relaunchNeeded && relaunch == null) {
                        activity.recreate();
                        return;
                    }
                    // If neither stop method was found, the reflective path is not attempted.
                    if (Recreator.stopMethod == null && Recreator.legacyStopMethod == null) {
                        activity.recreate();
                        return;
                    }
                    // Any missing value or failure below falls back to a plain recreate.
                    attempt:
                    try {
                        // The token and receiver are read reflectively from the activity; if
                        // either is null, the labeled break leads to the plain recreate after the
                        // try.
                        Object token = Recreator.tokenField.get(activity);
                        if (token == null) {
                            break attempt;
                        }
                        Object receiver = Recreator.receiverField.get(activity);
                        if (receiver == null) {
                            break attempt;
                        }
                        Application application = activity.getApplication();
                        // The watcher is registered before the posted actions run, so it sees the
                        // lifecycle events caused by the relaunch.
                        RecreationWatcher watcher = new RecreationWatcher(activity);
                        application.registerActivityLifecycleCallbacks(watcher);
                        Handler handler = Recreator.mainHandler;
                        // This action is queued on the main handler before the relaunch starts, so
                        // it runs after the current call returns.
                        handler.post(new PostedAction(watcher, 3, token));
                        try {
                            if (relaunchNeeded) {
                                // The relaunch takes nine arguments: the token first, then nulls,
                                // zero and false flags in the order the reflected method expects.
                                relaunch.invoke(receiver, new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                            } else {
                                activity.recreate();
                            }
                            return;
                        } finally {
                            // Queued after the relaunch or recreate whether that call returns or
                            // throws, so the action for the watcher is always posted once the
                            // watcher has been registered.
                            handler.post(new PostedAction(application, 4, watcher));
                        }
                    } catch (Throwable ignored) {
                    }
                    // Reached after a missing token or receiver, or after any Throwable from the
                    // reflective steps.
                    activity.recreate();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Stores kind and target like the first constructor, but takes the arguments in a different
     * order.
     */
    public TaskRunnable(OrderDeleteCallback owner, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
