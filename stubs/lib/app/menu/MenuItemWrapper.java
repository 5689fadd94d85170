// Stands in for a bundled library's internals (AppCompat MenuItemWrapperICS) that no job reaches: only what the copied code names,
// with the members its platform type requires.
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import app.support.SupportMenuItem;

/**
 * AppCompat's MenuItemWrapperICS passes each call on to the wrapped item. This stub keeps neither
 * the context nor the item, so every getter returns null, 0 or false and every argument is
 * ignored.
 */
public final class MenuItemWrapper implements MenuItem {
    public MenuItemWrapper(Context context, SupportMenuItem item) {
    }

    public int getItemId() { return 0; }
    public int getGroupId() { return 0; }
    public int getOrder() { return 0; }
    /**
     * Setters return null here, while the platform's MenuItem setters return the item itself for
     * chaining.
     */
    public MenuItem setTitle(CharSequence p0) { return null; }
    public MenuItem setTitle(int p0) { return null; }
    public CharSequence getTitle() { return null; }
    public MenuItem setTitleCondensed(CharSequence p0) { return null; }
    public CharSequence getTitleCondensed() { return null; }
    public MenuItem setIcon(Drawable p0) { return null; }
    public MenuItem setIcon(int p0) { return null; }
    public Drawable getIcon() { return null; }
    public MenuItem setIntent(Intent p0) { return null; }
    public Intent getIntent() { return null; }
    public MenuItem setShortcut(char p0, char p1) { return null; }
    public MenuItem setNumericShortcut(char p0) { return null; }
    public char getNumericShortcut() { return 0; }
    public MenuItem setAlphabeticShortcut(char p0) { return null; }
    public char getAlphabeticShortcut() { return 0; }
    public MenuItem setCheckable(boolean p0) { return null; }
    public boolean isCheckable() { return false; }
    public MenuItem setChecked(boolean p0) { return null; }
    public boolean isChecked() { return false; }
    public MenuItem setVisible(boolean p0) { return null; }
    public boolean isVisible() { return false; }
    public MenuItem setEnabled(boolean p0) { return null; }
    public boolean isEnabled() { return false; }
    public boolean hasSubMenu() { return false; }
    public SubMenu getSubMenu() { return null; }
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener p0) { return null; }
    public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    public void setShowAsAction(int p0) { }
    public MenuItem setShowAsActionFlags(int p0) { return null; }
    public MenuItem setActionView(View p0) { return null; }
    public MenuItem setActionView(int p0) { return null; }
    public View getActionView() { return null; }
    public MenuItem setActionProvider(ActionProvider p0) { return null; }
    public ActionProvider getActionProvider() { return null; }
    public boolean expandActionView() { return false; }
    public boolean collapseActionView() { return false; }
    public boolean isActionViewExpanded() { return false; }
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener p0) { return null; }
}
