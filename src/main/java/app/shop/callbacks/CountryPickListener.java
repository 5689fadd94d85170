/*
 * Handles a pick in the country list dialog: it records the chosen index, shows the country on its
 * label, and enables the province picker only when the pick equals the one literal checked below.
 * Any other pick disables the picker, resets its label and clears the stored province.
 */
package app.shop.callbacks;

import android.content.DialogInterface;
import android.widget.TextView;

import com.telvario.shop.UserCenterActivity;

public final class CountryPickListener implements DialogInterface.OnClickListener {
    public final int[] selectedIdx;
    public final String[] countryArr;
    public final TextView countryLabel;
    public final TextView provinceLabel;
    public final String[] selectedProvince;

    public CountryPickListener(int[] selectedIdx, String[] countryArr, TextView countryLabel, TextView provinceLabel, String[] selectedProvince) {
        this.selectedIdx = selectedIdx;
        this.countryArr = countryArr;
        this.countryLabel = countryLabel;
        this.provinceLabel = provinceLabel;
        this.selectedProvince = selectedProvince;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int requestCode = UserCenterActivity.DEFAULT_CODE;
		// The one-element arrays are shared with whoever built the dialog, so that code can read
		// the chosen index and province after this listener writes them.
		selectedIdx[0] = which;
		final String selectedCountry = countryArr[which];
		countryLabel.setText("🌍  " + selectedCountry);
		final boolean isChina = selectedCountry.equals("中国");
		if (isChina) {
			provinceLabel.setEnabled(true);
			provinceLabel.setAlpha(1.0f);
			return;
		}
		provinceLabel.setText("📍  请选择省份");
		provinceLabel.setEnabled(false);
		provinceLabel.setAlpha(0.5f);
		// Clearing here keeps a province from an earlier pick from staying selected under a
		// country whose province picker is now disabled.
		selectedProvince[0] = "";
	}
}
