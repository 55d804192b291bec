/*
 * Four outcome codes; VALUES holds them in declaration order as one array built when the class
 * loads.
 */
package p.haeg.mediation;

public enum ResultCode {
	SUCCESS,
	SUCCESS_PERIODIC,
	FAILURE,
	FAILURE_AND_STOP;

	public static final ResultCode[] VALUES = createValues();

	public static ResultCode[] createValues() {
		return new ResultCode[] {SUCCESS, SUCCESS_PERIODIC, FAILURE, FAILURE_AND_STOP};

	}
}
