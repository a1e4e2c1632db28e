/*
 * Scans one run directory for child directories named by a prefix and a number, and turns each
 * into a node identifier and a configuration. scan first collects the matches into a TreeMap keyed
 * by number, then copies them into a LinkedHashMap, so the result iterates in ascending number.
 * Each configuration points at the service's configuration directory below the node directory, not
 * at the node directory itself.
 */
package de.evrevo.simulation.fluidity.configuration;

import jallavex.identity.NodeIdentifier;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Finds the node directories named prefix followed by a number, such as server0, in a run
 * directory, in ascending number.
 */
public abstract class NodeDirectoriesParser<C extends NodeConfiguration> {

	protected final Path directory;

	protected final Pattern name;

	protected final IntFunction<NodeIdentifier> identifiers;

	protected final BiFunction<Integer, Path, C> configurations;

	protected NodeDirectoriesParser(final Path directory, final String prefix, final IntFunction<NodeIdentifier> identifiers,
									final BiFunction<Integer, Path, C> configurations) {
		this.directory = directory;
		// Pattern.quote keeps the prefix literal, and matches() later requires the whole name to
		// fit, so "server0" matches but "server0-old" does not.
		this.name = Pattern.compile(Pattern.quote(prefix) + "(\\d+)");
		this.identifiers = identifiers;
		this.configurations = configurations;
	}

	public Map<NodeIdentifier, C> scan() {
		final Map<Integer, Path> directoriesByIndex = new TreeMap<>();
		try (Stream<Path> children = Files.list(this.directory)) {
			for (final Path child : (Iterable<Path>) children.filter(Files::isDirectory)::iterator) {
				final Matcher matcher = this.name.matcher(child.getFileName().toString());
				if (matcher.matches()) {
					// Leading zeros collapse: "server01" and "server1" both give 1, and whichever
					// is listed later replaces the other; a number too large for an int throws
					// NumberFormatException.
					directoriesByIndex.put(Integer.parseInt(matcher.group(1)), child);
				}
			}
		} catch (IOException cause) {
			throw new UncheckedIOException("Failed to scan " + this.directory, cause);
		}
		final Map<NodeIdentifier, C> result = new LinkedHashMap<>();
		directoriesByIndex.forEach((index, child) -> result.put(this.identifiers.apply(index), this.configurations.apply(index,
				child.resolve(FluiditySimulationConfiguration.SERVICE_DIRECTORY_NAME)
						.resolve(FluiditySimulationConfiguration.CONFIGURATION_DIRECTORY_NAME))));
		return result;
	}

}
