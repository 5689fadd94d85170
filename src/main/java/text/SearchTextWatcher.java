package text;

import android.text.Editable;
import android.text.TextWatcher;

import com.telvario.shop.MainActivity;

/**
 * Kind 1 watches the home screen's search field and reloads the products with the typed text.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final int kind;

    public SearchTextWatcher(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.loadProducts(s.toString().trim());
    }
}
