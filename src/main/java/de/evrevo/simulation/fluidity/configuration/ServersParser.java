package de.evrevo.simulation.fluidity.configuration;

import jallavex.identity.NodeIdentifier;

import java.nio.file.Path;

/**
 * Finds the replicas' directories, server0, server1, ..., of a run directory.
 */
public class ServersParser extends NodeDirectoriesParser<ServerConfiguration> {

	public ServersParser(final Path directory) {
		super(directory, "server", NodeIdentifier::node, ServerConfiguration::new);
	}

}
