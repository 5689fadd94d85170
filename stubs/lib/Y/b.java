// Stands in for a bundled library's internals (RecyclerView ChildHelper.Bucket) that no job reaches: only what the copied code names.
package Y;

public final class b {
    public int b(int index) {
        return 0;
    }

    public boolean d(int index) {
        return false;
    }
}
