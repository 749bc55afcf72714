/*
 * Reports a sample count, mean and variance held in fields that start at zero; the standard
 * deviation is the square root of the variance, and toString shows all three.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

public class NormalEstimator {

    private long numSamples = 0;
    private double mean = 0.0;
    private double sumSquares = 0.0;
    private double variance = 0.0;

    public double getMean() {
        return mean;
    }

    public long getCount() {
        return numSamples;
    }

    public double getStdDev() {
        return Math.sqrt(getVariance());
    }

    public double getVariance() {
        return variance;
    }

    @Override
    public String toString() {
        return "Norm(mean=" + getMean() + ", stdDev=" + getStdDev() + ")[numSamples=" + getCount() + "]";
    }

}
