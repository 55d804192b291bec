/*
 * Pairs each ad action with a fixed integer code, exposed through code and getCode().
 */
package p.haeg.mediation;

public enum AdActionType {
    AUTOPLAY_SOUND(900),
    FORCE_CLOSE(901);

    public final int code;

    AdActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
