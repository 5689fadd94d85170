// Stands in for a bundled library's internals (Material TextInputLayout end-icon delegate) that no job reaches: only what the copied code names.
package endicon;

public final class IconDelegate {
    public void setIconChecked(boolean checked) {
    }
}
