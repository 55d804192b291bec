package p.haeg.mediation;

/**
 * The direct hooks' base under the name the loader-style hooks extend: the same hook as
 * AdAdapterBase (weak ad, listener swap, verifier started on load).
 */
public abstract class AdLoaderBase<T> extends AdAdapterBase<T> {
    public AdLoaderBase(MediationParams mediationParams) {
        super(mediationParams);
    }
}
