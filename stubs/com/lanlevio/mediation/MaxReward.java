// Stand-in for the mediation SDK's reward value.
package com.lanlevio.mediation;

public class MaxReward
{
    private final int    amount;
    private final String label;

    public MaxReward(final int amount, final String label)
    {
        this.amount = amount;
        this.label = label;
    }

    @Override
    public String toString()
    {
        return "MaxReward{amount=" + amount + ", label='" + label + "'}";
    }
}
