/*
 * Orders product JSON objects by the activity's sortMode and priceAscending, which are read on
 * every compare, so both must be set before sorting starts.
 */
package app.shop.callbacks;

import com.telvario.shop.MainActivity;

import java.util.Comparator;

import org.json.JSONObject;

public final class ProductSortComparator implements Comparator {

    public final MainActivity activity;

    public ProductSortComparator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        JSONObject a = (JSONObject) o1;
        JSONObject b = (JSONObject) o2;
        switch (activity.sortMode) {
            case "sales":
                // Higher sales come first: with 5 for a and 12 for b, 12 - 5 = 7 > 0 puts b ahead.
                // A missing count counts as 0.
                return b.optInt("sales_count", 0) - a.optInt("sales_count", 0);
            case "newest":
                return b.optInt("id", 0) - a.optInt("id", 0);
            case "price":
                try {
                    double priceA = Double.parseDouble(a.optString("price", "0"));
                    double priceB = Double.parseDouble(b.optString("price", "0"));
                    return activity.priceAscending ? Double.compare(priceA, priceB) : Double.compare(priceB, priceA);
                } catch (Exception e) {
                    // A price that does not parse makes the pair equal, and unknown sort modes
                    // treat every pair as equal.
                    return 0;
                }
            default:
                return 0;
        }
    }
}
