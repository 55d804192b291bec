package p.haeg.mediation;

public class AdapterFactory3 implements AdapterFactory4 {

	@Override
	public AdEventListener createAdapter(AdNetworkParams params) {
		// Always returns a new AmazonBannerAdapter, whatever the params hold.
		return new AmazonBannerAdapter(params);
	}

}
