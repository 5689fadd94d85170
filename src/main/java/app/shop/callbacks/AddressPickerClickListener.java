/*
 * Opens the address dialog's pickers: a mode 0 instance lists countries, and a mode 1 instance
 * lists provinces. Both hold the one-element arrays selectedIdx and selectedProvince that
 * UserCenterClickListener also hands to AddressSaveClickListener, so the same array objects reach
 * the item listeners created here and the save listener.
 */
package app.shop.callbacks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.UserCenterActivity;

/**
 * 地址选择器点击监听 (AlertDialog弹窗选择)
 */
public final class AddressPickerClickListener implements View.OnClickListener {

    /**
     * Holds tvProvince in mode 0 and the selectedProvince holder in mode 1; onClick casts it to
     * TextView or String[] by mode.
     */
    public final Object target;
    public final UserCenterActivity activity;
    public final String[] countryArr;
    /**
     * One-element holder for the chosen index into countryArr.
     */
    public final int[] selectedIdx;
    /**
     * In mode 1 this holds the province TextView.
     */
    public final TextView tvCountry;
    public final int mode;
    /**
     * Mode 0: the selectedProvince holder; mode 1: the province names listed in the dialog.
     */
    public final String[] provinceArr;

    public AddressPickerClickListener(UserCenterActivity activity, String[] countryArr, int[] selectedIdx, TextView tvCountry, TextView tvProvince, String[] selectedProvince) {
        this.mode = 0;
        this.activity = activity;
        this.countryArr = countryArr;
        this.selectedIdx = selectedIdx;
        this.tvCountry = tvCountry;
        this.target = tvProvince;
        this.provinceArr = selectedProvince;
    }

    /**
     * Chosen over the mode 0 constructor when the fourth argument is a String[] rather than a
     * TextView.
     */
    public AddressPickerClickListener(UserCenterActivity activity, String[] countryArr, int[] selectedIdx, String[] provinceNameArr, TextView tvProvince, String[] selectedProvince) {
        this.mode = 1;
        this.activity = activity;
        this.countryArr = countryArr;
        this.selectedIdx = selectedIdx;
        this.tvCountry = tvProvince;
        this.target = selectedProvince;
        this.provinceArr = provinceNameArr;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                new AlertDialog.Builder(activity).setTitle("选择国家/地区")
                    .setItems(countryArr, new CountryPickListener(selectedIdx, countryArr, tvCountry, (TextView)target, provinceArr))
                    .show(); break;
            }
            // Mode 1, the province picker.
            default: {
                int countryIndex = selectedIdx[0];
                // Provinces apply only to 中国; with selectedIdx[0] = 4 ("美国") this shows the toast
                // and opens no dialog.
                if (!countryArr[countryIndex].equals("中国")) { Toast.makeText(activity, "仅中国地区需要选择省份", Toast.LENGTH_SHORT).show(); return; }
                new AlertDialog.Builder(activity).setTitle("选择省份")
                    .setItems(provinceArr, new ChoiceDialogListener(provinceArr, tvCountry, (String[])target))
                    .show(); break;
            }
        }
    }
}
