package de.evrevo.simulation.fluidity.configuration;

import java.nio.file.Path;

/**
 * A node directory of the run: the node's index and its configuration directory.
 */
public abstract class NodeConfiguration {

	protected final int index;

	protected final Path configurationDirectory;

	protected NodeConfiguration(final int index, final Path configurationDirectory) {
		this.index = index;
		this.configurationDirectory = configurationDirectory;
	}

	public int getIndex() {
		return this.index;
	}

	public Path getConfigurationDirectory() {
		return this.configurationDirectory;
	}

}
