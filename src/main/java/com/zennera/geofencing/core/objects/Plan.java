/*
 * Describes a subscription plan with its price and discount rate; the billing period and trial
 * length are attached afterwards through withTerms.
 */
package com.zennera.geofencing.core.objects;

import com.zennera.geofencing.lib_zennera.javaz.tools.MathTools;

public class Plan {
    private int planId;
    private String planName;
    private int maxEmployees;
    private double price;
    private double discountRate;
    private String description;
    private boolean isRealTime;
    /**
     * period and trial stay 0 until withTerms is called, since the constructor does not take them.
     */
    private int period;
    private int trial;

    public int getPeriod() {
        return period;
    }

    public int getTrial() {
        return trial;
    }

    /**
     * The billing period and the trial length, which the plan card shows.
     */
    public Plan withTerms(int period, int trial) {
        this.period = period;
        this.trial = trial;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public int getPlanId() {
        return planId;
    }

    public int getMaxEmployees() {
        return maxEmployees;
    }

    public String getPlanName() {
        return planName;
    }

    public double getPrice() {
        return price;
    }

    /**
     * discountRate is a fraction: price 10.0 at rate 0.15 gives 10.0 - 1.5 = 8.5, rounded to two
     * decimals by MathTools.round, while a rate of 15 would give -140.
     */
    public double getDiscountedPrice() {
        return MathTools.round(getPrice() - (getPrice() * getDiscountRate()), 2);
    }

    public Plan(int planId, String planName, int maxEmployees, double price, double discountRate, String description, boolean isRealTime) {
        this.planId = planId;
        this.planName = planName;
        this.maxEmployees = maxEmployees;
        this.price = price;
        this.discountRate = discountRate;
        this.description = description;
        this.isRealTime = isRealTime;
    }
}
