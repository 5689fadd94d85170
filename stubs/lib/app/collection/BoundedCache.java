// Stands in for a bundled library's internals (androidx.collection LruCache) that no job reaches: only what the copied code names.
package app.collection;

public final class BoundedCache {
    public BoundedCache(int maxSize) {
    }

    public Object get(Object key) {
        return null;
    }

    public Object put(Object key, Object value) {
        return null;
    }
}
