/*
 * Loads simulation.config from a given directory as Java Properties and exposes three settings,
 * each with a default. The constructor checks that the directory and the file exist, and it wraps
 * read failures in IllegalArgumentException. A missing key falls back to its default, so an empty
 * file yields server0, server0 and false.
 */
package de.evrevo.simulation.fluidity.configuration;

import de.evrevo.util.arguments.ObjectArguments;
import de.evrevo.util.log.XmrLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class FluiditySimulationPropertiesConfiguration {

	protected final static String CONFIGURATION_FILE_NAME = "simulation.config";

	protected final XmrLogger logger = XmrLogger.getLogger(getClass());

	protected final static String PROPERTY_NODE = "simulation.node";
	protected final static String DEFAULT_NODE = "server0";

	protected final static String PROPERTY_SIMULATION_NODE = "simulation.node.default";
	protected final static String DEFAULT_SIMULATION_NODE = "server0";

	protected final static String PROPERTY_INCLUDE_INACTIVE_NODE = "simulation.includeInactive";
	protected final static boolean DEFAULT_INCLUDE_INACTIVE_NODE = false;

	protected final String node;

	protected final String simulationNode;

	protected final boolean includeInactive;

	public FluiditySimulationPropertiesConfiguration(final Path configurationDirectory) {
		ObjectArguments.objectNotNull(configurationDirectory, "configurationDirectory");
		// A path that exists but is a regular file fails here too, because isDirectory is false
		// for it.
		if (Files.notExists(configurationDirectory) || !Files.isDirectory(configurationDirectory)) {
			throw new IllegalArgumentException("Configuration directory " + configurationDirectory.toString() + " does not exist.");
		}
		final Path configurationFilePath = configurationDirectory.resolve(CONFIGURATION_FILE_NAME);
		// A directory named simulation.config is rejected, because only a regular file passes this
		// check.
		if (Files.notExists(configurationFilePath) || !Files.isRegularFile(configurationFilePath)) {
			throw new IllegalArgumentException("Configuration file " + configurationFilePath.toString() + " does not exist.");
		}
		final Properties properties = new Properties();
		// Try-with-resources closes the stream even when loading fails; Properties.load reads
		// key=value lines as ISO 8859-1.
		try (final FileInputStream fis = new FileInputStream(configurationFilePath.toString())) {
			properties.load(fis);
		} catch (IOException cause) {
			throw new IllegalArgumentException("Failed to read configuration properties from: " + configurationFilePath, cause);
		}
		this.node = getStringProperty(properties, PROPERTY_NODE, DEFAULT_NODE);
		this.simulationNode = getStringProperty(properties, PROPERTY_SIMULATION_NODE, DEFAULT_SIMULATION_NODE);
		this.includeInactive = getBooleanProperty(properties, PROPERTY_INCLUDE_INACTIVE_NODE, DEFAULT_INCLUDE_INACTIVE_NODE);

		this.logger.info("Configuration loaded successfully from {}.", configurationFilePath);
		this.logger.info(this.toString());
	}

	protected boolean getBooleanProperty(final Properties properties, final String key, final boolean defaultValue) {
		// The default is turned into a string so that both paths go through one parse.
		// Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" gives
		// false.
		final String value = properties.getProperty(key, String.valueOf(defaultValue));
		try {
			return Boolean.parseBoolean(value);
		} catch (NumberFormatException cause) {
			throw new IllegalArgumentException("Property '" + key + "' must be a boolean. Found: " + value, cause);
		}
	}

	protected int getIntegerProperty(final Properties properties, final String key, final int defaultValue) {
		// The default is stringified and parsed back, for example 5 becomes "5" and then 5; a
		// value such as "abc" raises an error that names the key.
		final String value = properties.getProperty(key, String.valueOf(defaultValue));
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException cause) {
			throw new IllegalArgumentException("Property '" + key + "' must be an integer. Found: " + value, cause);
		}
	}

	protected String getStringProperty(final Properties properties, final String key, final String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public String getNode() {
		return node;
	}

	public String getSimulationNode() {
		return simulationNode;
	}

	public boolean isIncludeInactive() {
		return includeInactive;
	}

	@Override
	public String toString() {
		// Lists only the node and the simulation node; the include-inactive flag is left out.
		return String.format("%s :: Node: %s, Simulation Node: %s", getClass().getSimpleName(), this.node, this.simulationNode);
	}

}
