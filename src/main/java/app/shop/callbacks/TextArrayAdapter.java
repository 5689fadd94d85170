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
     * id names the TextView inside the textViewResourceId layout that ArrayAdapter fills.
     */
    public TextArrayAdapter(Context context, int textViewResourceId, int id, Object[] objects, int kind) {
        super(context, textViewResourceId, id, objects);
        this.kind = kind;
    }

    @Override
    public long getItemId(int i) {
        switch (this.kind) {
            case 1:
                // Ids equal positions, so an item's id changes whenever items move or are removed.
                return (long) i;
            default:
                return super.getItemId(i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.kind) {
            case 0:
                View view = super.getView(position, convertView, parent);
                // If the row layout has no text1 view, the row is returned unstyled. setTextSize
                // takes sp here.
                TextView tv = (TextView)view.findViewById(android.R.id.text1);
                if (tv != null) {
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(16);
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
