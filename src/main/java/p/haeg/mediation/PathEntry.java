package p.haeg.mediation;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One step of a cached search path: the field taken (by its name and the name of its type) and
 * how its value is walked. The field itself is kept only while the path is replayed, so the entry
 * can be stored as JSON.
 */
public class PathEntry {
    private final String fieldName;
    private final String fieldTypeName;
    private final CachedFieldType type;
    private boolean root;
    private transient Field currentField;

    public PathEntry(Field field, CachedFieldType type) {
        this.fieldName = field.getName();
        this.fieldTypeName = field.getType().getName();
        this.type = type;
        this.currentField = field;
    }

    public Field getField() {
        return currentField;
    }

    public void setCurrentField(Field field) {
        this.currentField = field;
    }

    public CachedFieldType getType() {
        return type;
    }

    public boolean isRoot() {
        return root;
    }

    /** True for a field of the same name and type as the one this step took. */
    public boolean matchesField(Field field) {
        return field != null && fieldName.equals(field.getName()) && fieldTypeName.equals(field.getType().getName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathEntry)) return false;
        PathEntry that = (PathEntry) o;
        return root == that.root && fieldName.equals(that.fieldName) && fieldTypeName.equals(that.fieldTypeName) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, fieldTypeName, type, root);
    }
}
