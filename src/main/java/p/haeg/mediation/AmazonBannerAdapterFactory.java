/*
 * Makes a new AmazonBannerAdapter for each given AdNetworkParams.
 */
package p.haeg.mediation;

public class AmazonBannerAdapterFactory implements MatchedBidAdapterFactory {

	@Override
	public AdEventListener createAdapter(AdNetworkParams params) {
		return new AmazonBannerAdapter(params);
	}

}
