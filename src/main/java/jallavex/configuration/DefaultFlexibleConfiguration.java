/*
 * Loads a replica group's settings from one properties file: fromConfigurationDirectory checks for
 * and reads the file, and the constructor turns every node.N key into a located identifier and a
 * socket address. It then builds the initial view from the view.active, view.passive and
 * view.coordinator keys. The nodes must be parsed before the view, since getNodes looks replicas
 * up in the map the loop fills.
 */
package jallavex.configuration;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.LocatedNodeIdentifier;
import jallavex.identity.NodeIdentifier;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads group.config, a properties file:
 * <pre>
 * # one key per replica: host:port location
 * node.0=127.0.0.1:11000 eu-central-1
 * view.active=0,1,2,3
 * view.passive=4
 * view.coordinator=0
 * </pre>
 */
public class DefaultFlexibleConfiguration implements FlexibleConfiguration {

    protected static final String CONFIGURATION_FILE_NAME = "group.config";
    protected static final String NODE_PREFIX = "node.";

    protected final Properties properties;
    /**
     * A TreeMap, so the initial view lists all replicas in ascending identifier order.
     */
    protected final Map<Integer, LocatedNodeIdentifier> nodes = new TreeMap<>();
    protected final Map<NodeIdentifier, InetSocketAddress> addresses = new HashMap<>();
    protected final ReconfigurableStandbyGroupView initialView;

    protected DefaultFlexibleConfiguration(Properties properties) {
        this.properties = properties;
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(NODE_PREFIX)) {
                // host:port location
                String[] value = properties.getProperty(key).trim().split("\\s+");
                int colon = value[0].lastIndexOf(':');
                LocatedNodeIdentifier node = new LocatedNodeIdentifier(Integer.parseInt(key.substring(NODE_PREFIX.length())),
                        value.length > 1 ? value[1] : "");
                nodes.put(node.getIdentifier(), node);
                // A value without a colon makes substring throw StringIndexOutOfBoundsException.
                addresses.put(node, new InetSocketAddress(value[0].substring(0, colon), Integer.parseInt(value[0].substring(colon + 1))));
            }
        }
        // view.coordinator must name at least one replica, since its first entry is taken and an
        // empty list makes get(0) throw IndexOutOfBoundsException.
        this.initialView = new ReconfigurableStandbyGroupView(0, new ArrayList<>(nodes.values()), getNodes("view.active"),
                getNodes("view.passive"), getNodes("view.coordinator").get(0));
    }

    /**
     * Every replica reads the same file, so self does not change what is read.
     */
    public static DefaultFlexibleConfiguration fromConfigurationDirectory(NodeIdentifier self, Path directory) {
        if (directory == null || !Files.isDirectory(directory)) {
            throw new IllegalArgumentException("Configuration directory " + directory + " does not exist.");
        }
        Path file = directory.resolve(CONFIGURATION_FILE_NAME);
        if (!Files.isRegularFile(file)) {
            throw new IllegalArgumentException("Configuration file " + file + " does not exist.");
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException cause) {
            throw new IllegalArgumentException("Failed to read configuration properties from: " + file, cause);
        }
        return new DefaultFlexibleConfiguration(properties);
    }

    /**
     * The configured replicas named by a comma separated list of identifiers; an absent key gives
     * none.
     */
    protected List<LocatedNodeIdentifier> getNodes(String key) {
        List<LocatedNodeIdentifier> result = new ArrayList<>();
        // For "0, 2,,3" the blank piece is skipped and the rest are trimmed, giving replicas 0, 2
        // and 3 in that order; duplicates are kept.
        for (String identifier : properties.getProperty(key, "").split(",")) {
            if (!identifier.isBlank()) {
                LocatedNodeIdentifier node = nodes.get(Integer.parseInt(identifier.trim()));
                if (node == null) {
                    // A name with no node. entry fails here instead of leaving a null in the view.
                    throw new IllegalArgumentException("Property '" + key + "' names replica " + identifier.trim() + ", which has no " + NODE_PREFIX + " entry.");
                }
                result.add(node);
            }
        }
        return result;
    }

    public String getProperty(String key, String defaultValue) {
        // The default is trimmed too, and a null default with an absent key throws
        // NullPointerException.
        return properties.getProperty(key, defaultValue).trim();
    }

    @Override
    public ReconfigurableStandbyGroupView getInitialView() {
        return initialView;
    }

    @Override
    public InetSocketAddress getAddress(NodeIdentifier replica) {
        // Null for a replica with no address entry.
        return addresses.get(replica);
    }

}
