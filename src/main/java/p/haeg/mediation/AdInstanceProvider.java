package p.haeg.mediation;

/**
 * An AdWrapper that also exposes an AdType2 instance through getAdInstance.
 */
public interface AdInstanceProvider extends AdWrapper {

    AdType2 getAdInstance();

}
