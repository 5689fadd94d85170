// Stands in for a bundled library's internals (AppCompat DropDownListView) that no job reaches: only what the copied code names.
package app.widget;

public final class PopupListView {
    public void setListSelectionHidden(boolean hidden) {
    }
}
