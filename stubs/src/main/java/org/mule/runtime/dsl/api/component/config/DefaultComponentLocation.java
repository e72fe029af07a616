/*
 * Stand-in for the host's component location implementation (path parts, file name and line).
 * Written from this project's own calls; equal by path.
 */
package org.mule.runtime.dsl.api.component.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.LocationPart;

public class DefaultComponentLocation implements ComponentLocation {

    private final Optional<String> name;
    private final List<LocationPart> parts;
    private final String fileName;
    private final int line;

    /**
     * @param name the component's name, if any
     * @param parts the path parts, the root container first
     */
    public DefaultComponentLocation(Optional<String> name, List<? extends LocationPart> parts) {
        this(name, parts, null, -1);
    }

    /**
     * @param fileName the configuration file name, or null when unknown
     * @param line the line in that file, or a negative number when unknown
     */
    public DefaultComponentLocation(Optional<String> name, List<? extends LocationPart> parts, String fileName,
                                    int line) {
        this.name = name;
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
        this.fileName = fileName;
        this.line = line;
    }

    /**
     * Builds a location from a '/'-separated path; a leading '/' is ignored.
     */
    public static DefaultComponentLocation from(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        List<LocationPart> parts = new ArrayList<>();
        for (String part : trimmed.split("/")) {
            parts.add(new DefaultLocationPart(part));
        }
        return new DefaultComponentLocation(Optional.empty(), parts);
    }

    public Optional<String> getName() {
        return name;
    }

    @Override
    public String getLocation() {
        return parts.stream().map(LocationPart::getPartPath).collect(Collectors.joining("/"));
    }

    @Override
    public String getRootContainerName() {
        return parts.isEmpty() ? null : parts.get(0).getPartPath();
    }

    @Override
    public List<LocationPart> getParts() {
        return parts;
    }

    @Override
    public Optional<String> getFileName() {
        return Optional.ofNullable(fileName);
    }

    @Override
    public OptionalInt getLine() {
        return line < 0 ? OptionalInt.empty() : OptionalInt.of(line);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultComponentLocation)) {
            return false;
        }
        return getLocation().equals(((DefaultComponentLocation) o).getLocation());
    }

    @Override
    public int hashCode() {
        return getLocation().hashCode();
    }

    @Override
    public String toString() {
        return getLocation();
    }

    /**
     * One segment of a component location.
     */
    public static class DefaultLocationPart implements LocationPart {

        private final String partPath;

        public DefaultLocationPart(String partPath) {
            this.partPath = partPath;
        }

        @Override
        public String getPartPath() {
            return partPath;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DefaultLocationPart && Objects.equals(partPath, ((DefaultLocationPart) o).partPath);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(partPath);
        }

        @Override
        public String toString() {
            return partPath;
        }
    }
}
