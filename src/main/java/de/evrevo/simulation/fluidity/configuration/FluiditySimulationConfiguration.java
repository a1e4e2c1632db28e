/*
 * Builds one node's simulation configuration from its node directory. It checks that directory and
 * its parent, reads simulation properties from the node's xmr/config subdirectory, and scans the
 * parent for client and server configurations. Those configurations are indexed by node and by
 * index, then passed to the workload and latency parsers. Node names and the include-inactive flag
 * come from the properties file, while the step count comes from the parsed workload. All state is
 * built in the constructor, and the shown methods only read it.
 */
package de.evrevo.simulation.fluidity.configuration;

import jallavex.identity.NodeIdentifier;

import de.evrevo.simulation.fluidity.Latencies;
import de.evrevo.simulation.fluidity.workload.FluidityWorkload;
import de.evrevo.simulation.fluidity.workload.FluidityWorkloadParser;
import de.evrevo.simulation.util.PathUtils;
import de.evrevo.simulation.xmr.configuration.XmrSimulationConfiguration;
import de.evrevo.util.log.XmrLogger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FluiditySimulationConfiguration implements XmrSimulationConfiguration {

	protected final static String SERVICE_DIRECTORY_NAME = "xmr";

	protected final static String CONFIGURATION_DIRECTORY_NAME = "config";

	protected final XmrLogger logger = XmrLogger.getLogger(getClass());

	protected final String nodeIdentifier;

	protected final NodeIdentifier self;

	protected final Path executionDirectory;

	protected final Path nodeDirectory;

	protected final Path configurationDirectory;

	protected final FluiditySimulationPropertiesConfiguration configuration;

	protected final Map<NodeIdentifier, ClientConfiguration> clientConfigurationsByNode;

	protected final Map<NodeIdentifier, ServerConfiguration> serverConfigurationsByNode;

	protected final Map<Integer, ClientConfiguration> clientConfigurationsByIndex;

	protected final Map<Integer, ServerConfiguration> serverConfigurationsByIndex;

	protected final FluidityWorkload workload;

	protected final Latencies latencies;

	public FluiditySimulationConfiguration(final Path nodeDirectory, final String nodeIdentifier) {
		logger.info("Reading XMR simulation configuration from {}.", nodeDirectory);
		this.nodeIdentifier = nodeIdentifier;
		this.self = NodeIdentifier.node(nodeIdentifier);
		this.nodeDirectory = PathUtils.verifyDirectory(nodeDirectory);
		// The parent directory is the execution directory, and it must also be a directory; the
		// client and server parsers scan this same directory.
		this.executionDirectory = PathUtils.verifyDirectory(nodeDirectory.getParent());
		// This resolves to nodeDirectory/xmr/config and is not verified here; the properties
		// configuration throws IllegalArgumentException if it is missing or not a directory.
		this.configurationDirectory = nodeDirectory.resolve(SERVICE_DIRECTORY_NAME).resolve(CONFIGURATION_DIRECTORY_NAME);
		this.configuration = new FluiditySimulationPropertiesConfiguration(this.configurationDirectory);
		// Linked maps keep the iteration order of the by-node maps; if two configurations share an
		// index, the later one replaces the earlier.
		this.clientConfigurationsByIndex = new LinkedHashMap<>();
		this.serverConfigurationsByIndex = new LinkedHashMap<>();
		this.clientConfigurationsByNode = new ClientsParser(nodeDirectory.getParent()).scan();
		this.serverConfigurationsByNode = new ServersParser(nodeDirectory.getParent()).scan();
		for (final ClientConfiguration clientConfiguration : this.clientConfigurationsByNode.values()) {
			this.clientConfigurationsByIndex.put(clientConfiguration.getIndex(), clientConfiguration);
		}
		for (final ServerConfiguration serverConfiguration : this.serverConfigurationsByNode.values()) {
			this.serverConfigurationsByIndex.put(serverConfiguration.getIndex(), serverConfiguration);
		}
		// The values are copied into new lists, so each parser gets an ArrayList in the scanned
		// map's iteration order.
		this.workload = new FluidityWorkloadParser(new ArrayList<>(this.clientConfigurationsByNode.values())).parseWorkload();
		this.latencies = new FluidityLatenciesParser(new ArrayList<>(this.clientConfigurationsByNode.values()), new ArrayList<>(this.serverConfigurationsByNode.values())).parseLatencies();
	}

	public Path getConfigurationDirectory() {
		return this.configurationDirectory;
	}

	public String getNodeIdentifier() {
		return this.nodeIdentifier;
	}

	public NodeIdentifier getSelf() {
		return this.self;
	}

	/**
	 * Throws IllegalArgumentException when this node is in neither the client nor the server
	 * configurations.
	 */
	public Path getXmrConfigurationDirectory() {
		return getXmrConfigurationDirectory(this.self);
	}

	/**
	 * Clients are checked first, so a node present in both maps resolves to its client
	 * configuration directory.
	 */
	public Path getXmrConfigurationDirectory(final NodeIdentifier node) {
		if (this.clientConfigurationsByNode.containsKey(node)) {
			return this.clientConfigurationsByNode.get(node).getConfigurationDirectory();
		} else if (this.serverConfigurationsByNode.containsKey(node)) {
			return this.serverConfigurationsByNode.get(node).getConfigurationDirectory();
		} else {
			throw new IllegalArgumentException("No configuration for node " + node);
		}
	}

	public FluidityWorkload getWorkload() {
		return this.workload;
	}

	public Latencies getLatencies() {
		return this.latencies;
	}

	@Override
	public String getNode() {
		return this.configuration.getNode();
	}

	@Override
	public String getSimulationNode() {
		return this.configuration.getSimulationNode();
	}

	@Override
	public boolean isIncludeInactive() {
		return this.configuration.isIncludeInactive();
	}

	/**
	 * The step count is taken from the parsed workload, not from the properties file.
	 */
	@Override
	public int getNumberOfSteps() {
		return this.workload.getNumberOfSteps();
	}

}
