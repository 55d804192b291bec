// Stand-in for the myTarget SDK's reward of a rewarded ad.
package com.nz.target.ads;

public class Reward {
    public final String type;

    public Reward(String type) {
        this.type = type;
    }
}
