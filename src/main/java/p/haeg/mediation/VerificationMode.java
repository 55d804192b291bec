/*
 * Five verification modes, with allValues holding them in declaration order.
 */
package p.haeg.mediation;

public enum VerificationMode {
    VERIFIED, BLOCK_ONLY, REPORT_ONLY, BLOCK_AND_SEND, REPORT_AND_SEND;

    public static final VerificationMode[] allValues = createValues();

    public static VerificationMode[] createValues() {
        // The size 5 and the indexes must follow the constant list.
        VerificationMode[] values = new VerificationMode[5];
        values[0] = VERIFIED;
        values[1] = BLOCK_ONLY;
        values[2] = REPORT_ONLY;
        values[3] = BLOCK_AND_SEND;
        values[4] = REPORT_AND_SEND;
        return values;
    }
}
