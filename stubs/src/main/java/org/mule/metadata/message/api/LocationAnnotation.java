/*
 * Stands in for the outside type model's LocationAnnotation: where in the application a value was set.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api;

import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

public class LocationAnnotation implements TypeAnnotation {

    private final String location;

    public LocationAnnotation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String getName() {
        return "location";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(location, ((LocationAnnotation) o).location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), location);
    }
}
