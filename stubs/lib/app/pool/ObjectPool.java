// Stands in for a bundled library's internals (androidx.core Pools.SimplePool) that no job reaches: only what the copied code names.
package app.pool;

public final class ObjectPool {
    public ObjectPool(int maxSize) {
    }
}
