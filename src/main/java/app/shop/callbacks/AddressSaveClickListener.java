/*
 * Checks the address dialog's inputs and stores them as one delimited string under "address" in
 * the activity's preferences, then closes the dialog. Country and province come from the
 * one-element holders shared with the picker listeners, and the other fields are read from the
 * EditTexts at click time. The checks run in order: province (China only), detail, then mobile or
 * phone. The first that fails shows a toast and returns, leaving the dialog open.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.shop.AppUtils;

import com.telvario.shop.UserCenterActivity;

/** 地址保存按钮点击 */
public final class AddressSaveClickListener implements View.OnClickListener {

    public final UserCenterActivity activity;
    public final String[] countryArr;
    public final int[] selectedIdx;
    public final String[] selectedProvince;
    public final EditText etAddr, etMobile, etPostcode, etPhone, etEmail;
    public final Dialog dialog;

    public AddressSaveClickListener(UserCenterActivity activity, String[] countryArr,
                                     int[] selectedIdx, String[] selectedProvince,
                                     EditText etAddr, EditText etMobile, EditText etPostcode,
                                     EditText etPhone, EditText etEmail, Dialog dialog) {
        this.activity = activity;
        this.countryArr = countryArr;
        this.selectedIdx = selectedIdx;
        this.selectedProvince = selectedProvince;
        this.etAddr = etAddr;
        this.etMobile = etMobile;
        this.etPostcode = etPostcode;
        this.etPhone = etPhone;
        this.etEmail = etEmail;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // selectedIdx[0] must be a valid index into countryArr.
        String country = countryArr[selectedIdx[0]];
        // For any other country the province is stored as "", even if one was picked earlier.
        String province = country.equals("中国") ? selectedProvince[0] : "";
        String detail = AppUtils.textOf(etAddr), mobile = AppUtils.textOf(etMobile), postcode = AppUtils.textOf(etPostcode), phone = AppUtils.textOf(etPhone), email = AppUtils.textOf(etEmail);
        if (country.equals("中国") && province.isEmpty()) { Toast.makeText(activity,"请选择省份",Toast.LENGTH_SHORT).show(); return; }
        if (detail.isEmpty()) { Toast.makeText(activity,"请填写详细地址",Toast.LENGTH_SHORT).show(); return; }
        // Either number is enough; postcode and email are optional.
        if (mobile.isEmpty() && phone.isEmpty()) { Toast.makeText(activity,"请填写手机号或固定电话",Toast.LENGTH_SHORT).show(); return; }
        // Seven fields in a fixed order, which the user center splits back by position. For
        // example 美国, "", "12 Main St", "555", "", "", "" gives "美国||||12 Main St||555||||||".
        String addr = country+"||"+province+"||"+detail+"||"+mobile+"||"+postcode+"||"+phone+"||"+email;
        // apply() writes to disk asynchronously.
        activity.prefs.edit().putString("address", addr).apply();
        Toast.makeText(activity,"地址已保存",Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
