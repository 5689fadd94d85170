// Stands in for a bundled library's internals (AppCompat ListPopupWindow) that no job reaches: only what the copied code names.
package app.widget;

public final class PopupList {
    public PopupListView listView;
}
