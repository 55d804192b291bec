// Stand-in for the Nimbus SDK's auction response: the winning bid, and the view it renders in once rendered.
package com.adsbynimbus.request;

import android.view.ViewGroup;

import standin.ads.CreativePage;

public class NimbusResponse {
    /** The winning bid: its auction id, creative id and markup. */
    public static class Bid {
        public final String auction_id;
        public final String crid;
        public final String markup;

        public Bid(String auctionId, String crid, String markup) {
            this.auction_id = auctionId;
            this.crid = crid;
            this.markup = markup;
        }
    }

    public final Bid bid;
    private CreativePage view;

    public NimbusResponse(Bid bid) {
        this.bid = bid;
    }

    /** Renders the bid's markup into the container (its resources requested). */
    public CreativePage render(ViewGroup container) {
        view = new CreativePage(container.getContext(), bid.markup);
        container.addView(view);
        view.requestResources();
        return view;
    }
}
