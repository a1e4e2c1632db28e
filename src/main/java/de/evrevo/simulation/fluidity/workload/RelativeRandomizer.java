package de.evrevo.simulation.fluidity.workload;

import java.util.Random;

/**
 * Multiplies the value by a uniform factor between 1 - fraction and 1 + fraction and rounds it.
 */
public class RelativeRandomizer implements Randomizer {

    protected final double fraction;
    protected final Random random = new Random();

    public RelativeRandomizer(double fraction) {
        this.fraction = fraction;
    }

    @Override
    public int randomize(int value) {
        return (int) Math.round(value * (1 - fraction + 2 * fraction * random.nextDouble()));
    }

}
