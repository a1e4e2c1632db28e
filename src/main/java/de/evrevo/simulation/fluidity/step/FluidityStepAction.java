/*
 * Wraps the optimization instructions that one simulation step applies, handing them back
 * unchanged through its getter and showing them in its string form.
 */
package de.evrevo.simulation.fluidity.step;

import jallavex.location.management.exploration.OptimizationInstructions;

/**
 * The reconfiguration instructions applied in one simulation step.
 */
public class FluidityStepAction {

	protected final OptimizationInstructions instructions;

	public FluidityStepAction(final OptimizationInstructions instructions) {
		this.instructions = instructions;
	}

	public OptimizationInstructions getInstructions() {
		return this.instructions;
	}

	@Override
	public String toString() {
		return "FluidityStepAction [instructions=" + this.instructions + "]";
	}

}
