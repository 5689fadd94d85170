package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Back button of a screen: kinds 4 (SelectReviewProductActivity) and 5 (UserReviewsActivity)
 * close their activity.
 */
public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public BackClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
