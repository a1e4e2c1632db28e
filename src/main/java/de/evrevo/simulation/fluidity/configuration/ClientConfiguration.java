/*
 * A client actor's index and configuration directory, built by ClientsParser for each clientN
 * directory.
 */
package de.evrevo.simulation.fluidity.configuration;

import java.nio.file.Path;

public class ClientConfiguration extends NodeConfiguration {

	public ClientConfiguration(final int index, final Path configurationDirectory) {
		super(index, configurationDirectory);
	}

}
