/*
 * Declares the settings a simulation run needs: node names, step count and the include-inactive
 * flag.
 */
package de.evrevo.simulation.xmr.configuration;

import de.evrevo.simulation.SimulationConfiguration;

public interface XmrSimulationConfiguration extends SimulationConfiguration {

	String getNode();
	String getSimulationNode();

	int getNumberOfSteps();

	boolean isIncludeInactive();

}
