package de.evrevo.simulation.fluidity.configuration;

import jallavex.identity.NodeIdentifier;

import java.nio.file.Path;

/**
 * Finds the client actors' directories, client0, client1, ..., of a run directory.
 */
public class ClientsParser extends NodeDirectoriesParser<ClientConfiguration> {

	public ClientsParser(final Path directory) {
		super(directory, "client", NodeIdentifier::client, ClientConfiguration::new);
	}

}
