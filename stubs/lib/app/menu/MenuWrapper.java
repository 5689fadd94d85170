// Stands in for a bundled library's internals (AppCompat MenuWrapperICS) that no job reaches: only what the copied code names,
// with the members its platform type requires.
package app.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * AppCompat's MenuWrapperICS forwards calls to the wrapped menu. This stub ignores it, so add
 * gives null, size gives 0, and the changing methods do nothing.
 */
public final class MenuWrapper implements Menu {
    public MenuWrapper(Context context, SupportMenu menu) {
    }

    public MenuItem add(CharSequence p0) { return null; }
    public MenuItem add(int p0) { return null; }
    public MenuItem add(int p0, int p1, int p2, CharSequence p3) { return null; }
    public MenuItem add(int p0, int p1, int p2, int p3) { return null; }
    public SubMenu addSubMenu(CharSequence p0) { return null; }
    public SubMenu addSubMenu(int p0) { return null; }
    public SubMenu addSubMenu(int p0, int p1, int p2, CharSequence p3) { return null; }
    public SubMenu addSubMenu(int p0, int p1, int p2, int p3) { return null; }
    public int addIntentOptions(int p0, int p1, int p2, ComponentName p3, Intent[] p4, Intent p5, int p6, MenuItem[] p7) { return 0; }
    public void removeItem(int p0) { }
    public void removeGroup(int p0) { }
    public void clear() { }
    public void setGroupCheckable(int p0, boolean p1, boolean p2) { }
    public void setGroupVisible(int p0, boolean p1) { }
    public void setGroupEnabled(int p0, boolean p1) { }
    public boolean hasVisibleItems() { return false; }
    public MenuItem findItem(int p0) { return null; }
    public int size() { return 0; }
    public MenuItem getItem(int p0) { return null; }
    public void close() { }
    public boolean performShortcut(int p0, KeyEvent p1, int p2) { return false; }
    public boolean isShortcutKey(int p0, KeyEvent p1) { return false; }
    public boolean performIdentifierAction(int p0, int p1) { return false; }
    public void setQwertyMode(boolean p0) { }
}
