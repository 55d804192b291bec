package p.haeg.mediation;

/**
 * An AdWrapper that also exposes an AdFormatClass instance through getAdInstance.
 */
public interface AdInstanceProvider extends AdWrapper {

    AdFormatClass getAdInstance();

}
