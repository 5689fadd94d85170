// Stands in for a bundled library's internals (androidx.collection SimpleArrayMap) that no job reaches: only what the copied code names.
package app.collection;

public final class ArrayMapStore {
}
