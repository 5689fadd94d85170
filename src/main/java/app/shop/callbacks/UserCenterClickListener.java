/*
 * Handles the user center buttons with one listener class, each instance fixed to the action code
 * given at construction. onClick switches on that code to finish the activity, open the order list
 * (optionally on a named tab), open favorites or reviews, edit the address, rename the user, or
 * log out. The address editor parses the stored "address" preference and fills a full-screen
 * dialog. It wires the dialog to AddressPickerClickListener and AddressSaveClickListener, which
 * share one-element arrays for the country index and province. Any code other than 0 to 8 logs
 * out.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.FavoritesActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.R;
import com.telvario.shop.UserCenterActivity;
import com.telvario.shop.UserReviewsActivity;

import java.util.Arrays;

/**
 * 用户中心页面各按钮点击监听
 * action: 0=返回; 1=全部订单; 2=待支付; 3=已发货; 4=已完成; 5=我的收藏; 6=收货地址(地址选择)
 *         7=我的评价; 8=修改昵称; 其他=退出登录
 */
public final class UserCenterClickListener implements View.OnClickListener {

    public final UserCenterActivity activity;
    /**
     * Action code; the values are listed in the class comment.
     */
    public final int action;

    public UserCenterClickListener(UserCenterActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: activity.finish(); break;
            case 1: activity.startActivity(new Intent(activity, OrderListActivity.class)); break;
            case 2: {
                Intent intent = new Intent(activity, OrderListActivity.class);
                // The same screen opens on a different tab, named by the "default_tab" extra.
                intent.putExtra("default_tab", "pending");
                activity.startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent(activity, OrderListActivity.class);
                intent.putExtra("default_tab", "shipped");
                activity.startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent(activity, OrderListActivity.class);
                intent.putExtra("default_tab", "completed");
                activity.startActivity(intent);
                break;
            }
            case 5: activity.startActivity(new Intent(activity, FavoritesActivity.class)); break;
            case 6: {
                // With nothing saved, "" leads to country 中国 and empty fields.
                String saved = activity.prefs.getString("address", "");
                // 未按新格式保存时，整段内容作为详细地址
                String addrCountry="中国", addrProvince="", addrDetail=saved, addrMobile="", addrPostcode="", addrPhone="", addrEmail="";
                // Only strings in the "||" format are split; anything else stays whole in
                // addrDetail.
                if (saved.contains("||")) {
                    // split takes a regex, so the pipes are escaped. It drops trailing empty
                    // strings, so "美国||||12 Main St||555||||||" gives 4 parts, and the length
                    // checks below fill postcode, phone and email with "".
                    String[] parts = saved.split("\\|\\|");
                    // An empty first field falls back to 中国.
                    addrCountry = parts.length>=1&&!parts[0].isEmpty()?parts[0]:"中国";
                    addrProvince = parts.length>=2?parts[1]:"";
                    addrDetail = parts.length>=3?parts[2]:"";
                    addrMobile = parts.length>=4?parts[3]:"";
                    addrPostcode = parts.length>=5?parts[4]:"";
                    addrPhone = parts.length>=6?parts[5]:"";
                    addrEmail = parts.length>=7?parts[6]:"";
                }
                // selectedIdx indexes this array, and the save listener turns the index back into
                // a name.
                final String[] countryArr = {"中国","中国台湾","中国香港","中国澳门","美国","加拿大","英国","法国","德国","意大利","西班牙","荷兰","瑞士","瑞典","挪威","澳大利亚","新西兰","日本","韩国","新加坡","马来西亚","印度尼西亚","泰国","越南","菲律宾","巴西","墨西哥","阿根廷","俄罗斯","沙特阿拉伯","阿联酋","土耳其","印度","南非","尼日利亚","埃及","其他"};
                final String[] provinceArr = {"北京市","天津市","上海市","重庆市","河北省","山西省","辽宁省","吉林省","黑龙江省","江苏省","浙江省","安徽省","福建省","江西省","山东省","河南省","湖北省","湖南省","广东省","海南省","四川省","贵州省","云南省","陕西省","甘肃省","青海省","台湾省","内蒙古自治区","广西壮族自治区","西藏自治区","宁夏回族自治区","新疆维吾尔自治区"};
                // A country not in the list gets index 0, which is 中国.
                final int[] selectedIdx = {Arrays.asList(countryArr).indexOf(addrCountry)}; if(selectedIdx[0]<0)selectedIdx[0]=0;
                // Single-element arrays let the listeners, which share these references, replace
                // the chosen value in place.
                final String[] selectedProvince = {addrProvince};
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF0A0E27));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.dialog_address_edit);
                TextView tvCountry = dialog.findViewById(R.id.tv_country);
                TextView tvProvince = dialog.findViewById(R.id.tv_province);
                EditText etAddr = dialog.findViewById(R.id.et_detail);
                EditText etMobile = dialog.findViewById(R.id.et_mobile);
                EditText etPostcode = dialog.findViewById(R.id.et_postcode);
                EditText etPhone = dialog.findViewById(R.id.et_phone);
                EditText etEmail = dialog.findViewById(R.id.et_email);
                TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                TextView btnSaveTop = dialog.findViewById(R.id.btn_save_top);
                Button btnSaveBottom = dialog.findViewById(R.id.btn_save_bottom);
                tvCountry.setText("🌍  " + addrCountry);
                tvProvince.setText("📍  " + (selectedProvince[0].isEmpty() ? "请选择省份" : selectedProvince[0]));
                etAddr.setText(addrDetail); etMobile.setText(addrMobile); etPostcode.setText(addrPostcode); etPhone.setText(addrPhone); etEmail.setText(addrEmail);
                dialog.show();
                btnCancel.setOnClickListener(new DialogDismissListener(dialog, 4));
                // One instance serves both save buttons, so they behave the same way.
                AddressSaveClickListener saveListener = new AddressSaveClickListener(activity, countryArr, selectedIdx, selectedProvince, etAddr, etMobile, etPostcode, etPhone, etEmail, dialog);
                btnSaveBottom.setOnClickListener(saveListener);
                btnSaveTop.setOnClickListener(saveListener);
                // The TextView fourth argument selects the country-picker constructor.
                tvCountry.setOnClickListener(new AddressPickerClickListener(activity, countryArr, selectedIdx, tvCountry, tvProvince, selectedProvince));
                // The String[] fourth argument selects the province-picker constructor.
                tvProvince.setOnClickListener(new AddressPickerClickListener(activity, countryArr, selectedIdx, provinceArr, tvProvince, selectedProvince));
                if (!addrProvince.isEmpty()) { tvProvince.setEnabled(true); tvProvince.setAlpha(1f); }
                // Runs after the check above, so a non-China country disables the province view
                // even when a province was saved.
                if (!addrCountry.equals("中国")) { tvProvince.setEnabled(false); tvProvince.setAlpha(0.5f); }
                break;
            }
            case 7: activity.startActivity(new Intent(activity, UserReviewsActivity.class)); break;
            case 8: {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setTitle("修改昵称");
                // Prefilled with the current stored name.
                EditText nameInput = new EditText(activity); nameInput.setText(activity.prefs.getString("name",""));
                nameInput.setMaxLines(1); nameInput.setHint("输入新昵称"); nameInput.setBackgroundResource(R.drawable.bg_input_outline);
                nameInput.setTextColor(0xFFFFFFFF); nameInput.setHintTextColor(0xFF8E92B2); nameInput.setPadding(40,20,40,20);
                android.widget.LinearLayout container = new android.widget.LinearLayout(activity); container.setPadding(40,20,40,10);
                container.addView(nameInput); builder.setView(container);
                // The save logic receives the input field and reads it when the button is tapped.
                builder.setPositiveButton("保存", new DialogClickListener(activity, 4, nameInput));
                // With a null listener, the button only closes the dialog.
                builder.setNegativeButton("取消", null); builder.show(); break;
            }
            default: { // 退出登录
                // Clears the session keys and the saved address in one edit.
                activity.prefs.edit().putBoolean("logged_in",false).putString("user_id","").putString("phone","").putString("name","").putString("address","").apply();
                // Closes the user center after confirming the logout.
                Toast.makeText(activity,"已退出登录",Toast.LENGTH_SHORT).show(); activity.finish(); break;
            }
        }
    }
}
