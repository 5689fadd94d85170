package app.shop.callbacks;

import android.content.DialogInterface;
import android.widget.TextView;

import com.telvario.shop.UserCenterActivity;

public final class ProvincePickListener implements DialogInterface.OnClickListener {
    public final int[] selection;
    public final String[] provinceNames;
    public final TextView countryLabel;
    public final TextView provinceLabel;
    public final String[] provinceValues;

    public ProvincePickListener(int[] selection, String[] provinceNames, TextView countryLabel, TextView provinceLabel, String[] provinceValues) {
        this.selection = selection;
        this.provinceNames = provinceNames;
        this.countryLabel = countryLabel;
        this.provinceLabel = provinceLabel;
        this.provinceValues = provinceValues;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int requestCode = UserCenterActivity.DEFAULT_CODE;
		selection[0] = which;
		final String selectedCountry = provinceNames[which];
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
		provinceValues[0] = "";
	}
}
