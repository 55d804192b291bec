// Stand-in for the Yandex mobile ads SDK's reward.
package com.zandex.mobile.ads.rewarded;

public class Reward {
    private final int amount;
    private final String type;

    Reward(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
