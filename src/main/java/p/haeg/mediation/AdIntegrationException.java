package p.haeg.mediation;

/**
 * Thrown by the builders when an ad handed to the SDK cannot be integrated: a mediation SDK
 * without a case for the format, or a required listener or instance missing.
 */
public class AdIntegrationException extends Exception {
    public AdIntegrationException(String message) {
        super(message);
    }
}
