/*
 * Handles taps from MainActivity's menu, sort bar and header controls, with action picking one of
 * eleven branches: 0 to 9 and a default. Several branches write MainActivity's state directly,
 * such as tab button alpha, visibility of the home content, sortMode and priceAscending, and then
 * call its applySortOrder or loadProducts. Cart and user-center navigation require loggedIn and
 * otherwise open the login dialog. Action 4 builds a URL dialog in code whose quick links and open
 * button receive the EditText, and any other action shows a scan dialog with a QR image from the
 * server.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.CartActivity;
import com.telvario.shop.MainActivity;
import com.telvario.shop.R;
import com.telvario.shop.UserCenterActivity;

import androidx.appcompat.app.AlertDialog;
import com.squareup.picasso.Picasso;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Every branch reads or writes this activity; apart from action, the listener holds no state
     * of its own.
     */
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Toast.makeText(activity, "功能开发中", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                // Restores the home view: the profile button is fully opaque, the other two are
                // dimmed to 0.6, and the four content views become visible.
                this.activity.profileButton.setAlpha(1.0f);
                this.activity.favoriteButton.setAlpha(0.6f);
                this.activity.orderButton.setAlpha(0.6f);
                this.activity.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.recommendedTitle).setVisibility(View.VISIBLE);
                this.activity.searchInput.setVisibility(View.VISIBLE);
                this.activity.productGrid.setVisibility(View.VISIBLE);
                return;
            case 2:
                // Without login the cart is not opened; a toast is shown and the login dialog
                // follows.
                if (this.activity.loggedIn) {
                    this.activity.startActivity(new Intent(this.activity, CartActivity.class));
                    return;
                } else {
                    Toast.makeText(this.activity, "请先登录", Toast.LENGTH_SHORT).show();
                    this.activity.showLoginDialog();
                    return;
                }
            case 3:
                if (this.activity.loggedIn) {
                    this.activity.startActivity(new Intent(this.activity, UserCenterActivity.class));
                    return;
                } else {
                    // When not logged in, the order tab is highlighted and the main content is
                    // hidden before the login prompt. Action 1 undoes this.
                    this.activity.profileButton.setAlpha(0.6f);
                    this.activity.favoriteButton.setAlpha(0.6f);
                    this.activity.orderButton.setAlpha(1.0f);
                    this.activity.findViewById(R.id.view1).setVisibility(View.GONE);
                    this.activity.findViewById(R.id.recommendedTitle).setVisibility(View.GONE);
                    this.activity.searchInput.setVisibility(View.GONE);
                    this.activity.productGrid.setVisibility(View.GONE);
                    this.activity.showLoginDialog();
                    return;
                }
            case 4:
                // Builds the whole URL dialog in code, as a padded container holding the input
                // field and then a row of quick-link tabs.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("输入网址");
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(1);
                layout.setPadding(activity.dpToPx(20), activity.dpToPx(10), activity.dpToPx(20), activity.dpToPx(10));
                EditText urlInput = new EditText(activity);
                urlInput.setHint("https://...");
                urlInput.setInputType(16);
                urlInput.setTextColor(-1);
                urlInput.setHintTextColor(-7433550);
                urlInput.setBackgroundResource(R.drawable.input);
                urlInput.setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12), activity.dpToPx(10));
                LinearLayout quickLayout = new LinearLayout(activity);
                quickLayout.setOrientation(0);
                quickLayout.setPadding(0, activity.dpToPx(8), 0, activity.dpToPx(4));
                String[] labels = {"示例商城", "淘宝", "百度", "京东"};
                // labels and urls are parallel arrays where index j of one names index j of the
                // other, and the loop bound of 4 assumes both have four entries.
                final String[] urls = {"https://shop.example", "https://www.taobao.com", "https://www.baidu.com", "https://www.jd.com"};
                for (int j = 0; j < 4; j++) {
                    final String url = urls[j];
                    TextView tab = new TextView(activity);
                    tab.setText(labels[j]);
                    tab.setTextColor(-38091);
                    tab.setTextSize(12.0f);
                    tab.setPadding(activity.dpToPx(8), activity.dpToPx(4), activity.dpToPx(8), activity.dpToPx(4));
                    tab.setBackgroundResource(R.drawable.quick_link_bg);
                    LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-2, -2);
                    tabParams.setMargins(0, 0, activity.dpToPx(8), 0);
                    tab.setLayoutParams(tabParams);
                    // Tapping a tab fills urlInput with its URL through ActionClickListener action
                    // 1, which also moves the cursor to the end.
                    tab.setOnClickListener(new ActionClickListener(urlInput, url, 1));
                    quickLayout.addView(tab);
                }
                layout.addView(urlInput);
                layout.addView(quickLayout);
                dialogBuilder.setView(layout);
                DialogClickListener openListener = new DialogClickListener(activity, 0, urlInput);
                dialogBuilder.setPositiveButton("打开", openListener);
                // The negative button has a null listener, so cancel only closes the dialog.
                dialogBuilder.setNegativeButton("取消", null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                // Styling comes after show(), when the dialog's window and buttons exist; each
                // getButton result is still null-checked before use.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-15525832));
                if (dialog.getButton(Dialog.BUTTON_POSITIVE) != null) {
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(-38091);
                }
                if (dialog.getButton(Dialog.BUTTON_NEGATIVE) != null) {
                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(-7433550);
                    return;
                }
                return;
            case 5:
                // Resets to the default order and then reloads with the trimmed search text, so an
                // active query is kept.
                activity.applySortOrder("default");
                activity.loadProducts(activity.searchInput.getText().toString().trim());
                return;
            case 6:
                // sortMode is checked before applySortOrder runs. If it is already "price", a tap
                // flips the direction (ascending becomes descending and back again), and from any
                // other mode the first tap starts ascending.
                if (this.activity.sortMode.equals("price")) {
                    this.activity.priceAscending = !this.activity.priceAscending;
                } else {
                    this.activity.priceAscending = true;
                }
                this.activity.applySortOrder("price");
                return;
            case 7:
                // Unlike action 5, sales and newest sorting do not call loadProducts.
                activity.applySortOrder("sales");
                return;
            case 8:
                Toast.makeText(activity, "管理员入口", Toast.LENGTH_SHORT).show();
                return;
            case 9:
                activity.applySortOrder("newest");
                return;
            default:
                // Any exception while building or showing the scan dialog is caught here, logged
                // with its stack trace and reported by a toast.
                try {
                    Dialog scanDialog = new Dialog(activity);
                    scanDialog.requestWindowFeature(1);
                    scanDialog.setContentView(R.layout.dialog_scan);
                    // getWindow can be null, so the background and layout size are applied only
                    // when it exists.
                    if (scanDialog.getWindow() != null) {
                        scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0A0E27")));
                        scanDialog.getWindow().setLayout(-1, -2);
                    }
                    ImageView qrImage = (ImageView) scanDialog.findViewById(R.id.qr_code_image);
                    Button closeScanButton = (Button) scanDialog.findViewById(R.id.btn_close_scan);
                    // Both views are looked up by id and null-checked, so a layout lacking either
                    // one still opens the dialog.
                    if (qrImage != null) {
                        // The QR image comes from a fixed path under BASE_URL.
                        Picasso.get().load(ApiClient.BASE_URL + "/qr_download.png").into(qrImage);
                    }
                    if (closeScanButton != null) {
                        closeScanButton.setOnClickListener(new DialogDismissListener(scanDialog, 0));
                    }
                    scanDialog.show();
                    return;
                } catch (Exception e) {
                    Log.e("SHOP", "Scan dialog error: " + e.getMessage(), e);
                    Toast.makeText(activity, "无法打开扫码", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
