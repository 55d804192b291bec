/*
 * Holds a value found by a reflective search, together with where it was found, and can replay a
 * shortened form of that search from another starting object. Equality and hashing depend only on
 * the value, so results reached by different paths compare equal.
 */
package p.haeg.mediation;

import java.util.Objects;

public class ReflectionResult<T> {

    public T value;
    public String path;
    public Object parent;
    public int maxDepth;
    public SafeStack<PathEntry> pathChain;

    public ReflectionResult() {
    }

    public ReflectionResult(T value, String path, Object parent, int maxDeep) {

        this.value = value;
        this.path = path;
        this.parent = parent;
        this.maxDepth = maxDeep;
    }

    public ReflectionResult(T value, String path, SafeStack<PathEntry> pathChain, Object parent, int maxDeep) {
        this(value, path, parent, maxDeep);
        this.pathChain = new SafeStack<>(pathChain);
    }

    public T getValue() {
        return value;
    }

    /**
     * Replays pathChain from resolveParent after dropping entries: it asks for subStack(0, size -
     * tries). With four entries and tries 1 the range is 0 to 3, and tries 0 requests the whole
     * chain. Null comes back when there is no chain, when tries exceeds the chain size, or when
     * the lookup result is not persistent.
     */
    public Object resolve(Object resolveParent, int tries) {
        if (pathChain == null) {
            return null;
        }

        if (tries > pathChain.size()) {
            return null;
        }

        CacheEntry result = FieldPathSearcher.findInPath(AdObjectType.UNCACHEABLE, Object.class, resolveParent, "", pathChain.subStack(0, pathChain.size() - tries), false);
        if (!result.isPersistent()) {
            return null;
        }

        return result.getSource();

    }

    public Object getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public SafeStack<PathEntry> getChain() {
        return pathChain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReflectionResult<?> that = (ReflectionResult<?>) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return "ReflectionResult{max deep=" + maxDepth + ",\n" +
                "path='" + path + "',\n" +
                "parent=" + parent + ",\n" +
                "object=" + value + "\n" +
                '}';
    }
}
