/*
 * Names which required permission is missing, or that all are present, and ALL holds the three
 * constants in declaration order, built once at class initialisation.
 */
package p.haeg.mediation;

public enum PermissionStatus {
    MISSING_INTERNET_PERMISSION,
    MISSING_EXTERNAL_STORAGE_PERMISSION,
    HAVE_ALL_PERMISSIONS;
    public static final PermissionStatus[] ALL = buildValues();

    public static PermissionStatus[] buildValues() {
        return new PermissionStatus[]{MISSING_INTERNET_PERMISSION, MISSING_EXTERNAL_STORAGE_PERMISSION, HAVE_ALL_PERMISSIONS};
    }
}
