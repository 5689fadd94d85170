// Stands in for a bundled library's internals (Material dropdown end-icon delegate) that no job reaches: only what the copied code names.
package endicon;

import android.widget.AutoCompleteTextView;

public final class DropdownDelegate {
    public AutoCompleteTextView textView;
    public boolean popupShowing;

    public void setIconActivated(boolean activated) {
    }
}
