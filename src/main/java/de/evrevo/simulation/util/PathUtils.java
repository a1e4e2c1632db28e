package de.evrevo.simulation.util;

import java.nio.file.Files;
import java.nio.file.Path;

public class PathUtils {

    /**
     * The path when it is an existing directory, else IllegalArgumentException naming it.
     */
    public static Path verifyDirectory(Path path) {
        if (path == null || !Files.isDirectory(path)) {
            throw new IllegalArgumentException("Directory " + path + " does not exist.");
        }
        return path;
    }

}
