// Stand-in for the BidMachine SDK's auction result of a loaded ad: the winning creative's id.
package io.bidmachine;

public class AuctionResult {
    private final String creativeId;

    public AuctionResult(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
