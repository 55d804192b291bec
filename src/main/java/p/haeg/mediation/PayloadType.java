/*
 * Lists the payload kinds, and ALL holds the six constants in declaration order.
 */
package p.haeg.mediation;

public enum PayloadType {
    GENERIC,
    JSON,
    BUNDLE,
    STRING,
    URL,
    NONE;

    public static final PayloadType[] ALL = buildValues();

    public static PayloadType[] buildValues() {
        return new PayloadType[]{GENERIC, JSON, BUNDLE, STRING, URL, NONE};
    }
}
