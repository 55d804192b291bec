// Stand-in for the Amazon publisher services SDK's bid response: the bid's id, creative id and rendering data.
package com.bnazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    private final String bidId;
    private final String crid;
    private final Bundle renderingBundle = new Bundle();

    public DTBAdResponse(String bidId, String crid) {
        this.bidId = bidId;
        this.crid = crid;
        renderingBundle.putString("bid_identifier", bidId);
    }

    public String getBidId() {
        return bidId;
    }

    public String getCrid() {
        return crid;
    }

    public Bundle getRenderingBundle() {
        return renderingBundle;
    }
}
