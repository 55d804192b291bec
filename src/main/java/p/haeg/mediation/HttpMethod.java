/*
 * Lists four HTTP verbs; VALUES holds them in declaration order.
 */
package p.haeg.mediation;

public enum HttpMethod {
    GET,
    POST,
    UPDATE,
    DELETE;

    public static final HttpMethod[] VALUES = createValues();

    public static HttpMethod[] createValues() {
        return new HttpMethod[] {GET, POST, UPDATE, DELETE};
    }
}
