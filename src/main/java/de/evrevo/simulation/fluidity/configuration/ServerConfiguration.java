/*
 * A replica's index and configuration directory, built by ServersParser for each serverN
 * directory.
 */
package de.evrevo.simulation.fluidity.configuration;

import java.nio.file.Path;

public class ServerConfiguration extends NodeConfiguration {

	public ServerConfiguration(final int index, final Path configurationDirectory) {
		super(index, configurationDirectory);
	}

}
