package p.haeg.mediation;

/**
 * The body a report request gets back; no field of it is read.
 */
public class EventData {
}
