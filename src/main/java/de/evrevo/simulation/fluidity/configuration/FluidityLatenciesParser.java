/*
 * Builds the Latencies of a run by reading each node's latencies.config as a properties file.
 * parseLatencies runs parse once over the replicas and once over the client actors. Each pass maps
 * a node's index to a map from target replica number to latency in milliseconds. Keys that lack
 * the server. prefix are skipped.
 */
package de.evrevo.simulation.fluidity.configuration;

import de.evrevo.simulation.fluidity.Latencies;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads latencies.config of every replica and client actor: "server.M=ms" is the latency from that
 * node to replica M.
 */
public class FluidityLatenciesParser {

	protected final static String LATENCIES_FILE_NAME = "latencies.config";

	protected final static String SERVER_PREFIX = "server.";

	protected final List<ClientConfiguration> clients;

	protected final List<ServerConfiguration> servers;

	public FluidityLatenciesParser(final List<ClientConfiguration> clients, final List<ServerConfiguration> servers) {
		this.clients = clients;
		this.servers = servers;
	}

	public Latencies parseLatencies() {
		return new Latencies(parse(this.servers), parse(this.clients));
	}

	protected Map<Integer, Map<Integer, Integer>> parse(final List<? extends NodeConfiguration> nodes) {
		final Map<Integer, Map<Integer, Integer>> result = new HashMap<>();
		for (final NodeConfiguration node : nodes) {
			final Path file = node.getConfigurationDirectory().resolve(LATENCIES_FILE_NAME);
			final Properties properties = new Properties();
			final Map<Integer, Integer> latencies = new HashMap<>();
			try (final Reader reader = Files.newBufferedReader(file)) {
				properties.load(reader);
				for (final String key : properties.stringPropertyNames()) {
					if (key.startsWith(SERVER_PREFIX)) {
						// For "server.2=35" the rest of the key, "2", becomes the target and the
						// trimmed value 35 the latency; a non-numeric part throws
						// NumberFormatException, which is caught below.
						latencies.put(Integer.parseInt(key.substring(SERVER_PREFIX.length())), Integer.parseInt(properties.getProperty(key).trim()));
					}
				}
			} catch (IOException | NumberFormatException cause) {
				// A missing or unreadable file or a bad number stops all parsing, with the file
				// named in the message.
				throw new IllegalArgumentException("Failed to read latencies from " + file, cause);
			}
			// Two nodes in one list with the same index keep only the later node's map.
			result.put(node.getIndex(), latencies);
		}
		return result;
	}

}
