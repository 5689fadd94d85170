// Stands in for a bundled library's internals (AppCompat font callback) that no job reaches: only what the copied code names.
package k;

public class U_2 {
}
