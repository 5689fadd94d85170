/*
 * ArrayAdapter whose behaviour is switched by kind: kind 0 restyles every row's text, kind 1
 * reports position-based ids as stable, and any other value keeps ArrayAdapter's defaults.
 */
package app.shop.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class TextArrayAdapter extends ArrayAdapter {
    // 0: white list text, 1: stable position-based ids.
    public final int kind;

    /**
     * textViewId names the TextView inside the layoutResId layout that ArrayAdapter fills.
     */
    public TextArrayAdapter(Context context, int layoutResId, int textViewId, Object[] items, int kind) {
        super(context, layoutResId, textViewId, items);
        this.kind = kind;
    }

    @Override
    public long getItemId(int position) {
        switch (this.kind) {
            case 1:
                // Returning the position as the id pairs with hasStableIds below; the ids stay
                // valid only while the item order does not change.
                return position;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.kind) {
            case 0:
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // The lookup uses android.R.id.text1, which a custom layout may lack, so rows
                // without it are returned unstyled.
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                    // setTextSize(float) takes scaled pixels, so 16 follows the user's font scale.
                    textView.setTextSize(16);
                }
                return view;
            default:
                return super.getView(position, convertView, parent);
        }
    }

    @Override
    public boolean hasStableIds() {
        switch (this.kind) {
            case 1:
                return true;
            default:
                return super.hasStableIds();
        }
    }
}
