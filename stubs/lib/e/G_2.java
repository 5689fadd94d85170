// Stands in for a bundled library's internals (AppCompat TwilightManager state) that no job reaches: only what the copied code names.
package e;

public final class G_2 {
}
