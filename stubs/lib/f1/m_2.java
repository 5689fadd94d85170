// Stands in for a bundled library's internals (OkHttp's connection pool) that no job reaches: only what the copied code names.
package f1;

public final class m_2 {
    public m_2(Object taskRunner) {
    }
}
