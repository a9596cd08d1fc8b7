/*
 * Holds a model string with two calibration coefficients, A and B, that are set once in the
 * constructor and then only read.
 */
package com.brivovik.brivovik.device;

public class Calibration {
    private String model = null;
    private double calibrationA = 0.0;
    private double calibrationB = 0.0;

    public Calibration(String model, double a, double b) {
        this.model = model;
        this.calibrationA = a;
        this.calibrationB = b;
    }

    public String getModel() {
        return model;
    }

    public double getA() {
        return calibrationA;
    }

    public double getB() {
        return calibrationB;
    }
}
