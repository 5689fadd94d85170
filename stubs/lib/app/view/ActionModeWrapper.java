// Stands in for a bundled library's internals (AppCompat SupportActionModeWrapper) that no job reaches: only what the copied code names,
// with the members its platform type requires.
package app.view;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public final class ActionModeWrapper extends ActionMode {
    public final SupportActionMode actionMode;

    public ActionModeWrapper(Context context, SupportActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void setTitle(CharSequence p0) { }
    public void setTitle(int p0) { }
    public void setSubtitle(CharSequence p0) { }
    public void setSubtitle(int p0) { }
    public void setCustomView(View p0) { }
    public void invalidate() { }
    public void finish() { }
    public Menu getMenu() { return null; }
    public CharSequence getTitle() { return null; }
    public CharSequence getSubtitle() { return null; }
    public View getCustomView() { return null; }
    public MenuInflater getMenuInflater() { return null; }
}
