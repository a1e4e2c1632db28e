/*
 * Wraps a FluidityEnvironmentState as a step result. The step number is read from the wrapped
 * state on each call rather than stored here.
 */
package de.evrevo.simulation.fluidity.step;

import de.evrevo.simulation.fluidity.FluidityEnvironmentState;
import de.evrevo.simulation.xmr.step.XmrStepResult;

public class FluidityStepResult implements XmrStepResult {

	protected final FluidityEnvironmentState state;

	public FluidityStepResult(final FluidityEnvironmentState state) {
		this.state = state;
	}

	@Override
	public int getStep() {
		return getState().getStep();
	}

	public FluidityEnvironmentState getState() {
		return this.state;
	}

	@Override
	public String toString() {
		return "FluidityStepResult [state=" + this.state + "]";
	}

}
