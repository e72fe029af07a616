/*
 * Stand-in for the host runtime's Location implementation.
 * Written from this project's own calls: equal by global name and parts, toString() is the '/'-joined path.
 */
package org.mule.runtime.api.component.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

class DefaultLocation implements Location {

    private static final String PROCESSORS = "processors";

    private final String globalName;
    private final List<String> parts;

    DefaultLocation(String globalName, List<String> parts) {
        this.globalName = globalName;
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
    }

    @Override
    public String getGlobalName() {
        return globalName;
    }

    @Override
    public List<String> getParts() {
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultLocation)) {
            return false;
        }
        DefaultLocation that = (DefaultLocation) o;
        return Objects.equals(globalName, that.globalName) && parts.equals(that.parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(globalName, parts);
    }

    @Override
    public String toString() {
        StringBuilder path = new StringBuilder(String.valueOf(globalName));
        parts.forEach(part -> path.append('/').append(part));
        return path.toString();
    }

    /**
     * Each call changes this builder and returns it. The host runtime's builder instead returns a
     * new copy on each call. So a builder reused here after build() keeps the parts it already
     * had.
     */
    static class DefaultBuilder implements Builder {

        private String globalName;
        private final List<String> parts = new ArrayList<>();

        @Override
        public Builder globalName(String globalName) {
            this.globalName = globalName;
            return this;
        }

        @Override
        public Builder addPart(String part) {
            parts.add(part);
            return this;
        }

        @Override
        public Builder addProcessorsPart() {
            return addPart(PROCESSORS);
        }

        @Override
        public Builder addIndexPart(int index) {
            return addPart(String.valueOf(index));
        }

        @Override
        public Location build() {
            return new DefaultLocation(globalName, parts);
        }
    }
}
