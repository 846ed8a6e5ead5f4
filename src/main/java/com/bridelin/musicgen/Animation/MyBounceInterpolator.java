/*
 * Maps animation progress t to 1 − e^(−t/damping)·cos(frequency·t), which is 0 at t = 0 and swings
 * around 1 with shrinking amplitude, like a spring settling.
 */
package com.bridelin.musicgen.Animation;

import android.view.animation.Interpolator;

/**
 * This class simulates a spring for animations.
 */
public class MyBounceInterpolator implements Interpolator {
    public double damping = 1;
    public double frequency = 10;

    public MyBounceInterpolator(double dmp, double freq){
        damping = dmp;
        frequency = freq;
    }

    public float getInterpolation(float input){
        return (float) (-1.0 * Math.pow(Math.E, -input / damping) * Math.cos(frequency * input) + 1.0);
    }
}
