package org.mule.datasense.impl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.component.location.LocationPart;
import org.mule.runtime.dsl.api.component.config.DefaultComponentLocation;

public class LocationUtils {

    /**
     * A location with no parts after its global name points at a flow itself.
     */
    public static boolean isFlow(Location location) {
        return location.getParts().isEmpty();
    }

    /**
     * Reads a '/'-separated path: the first segment is the global name, the rest are the parts.
     * For example "myFlow/processors/0" gives global name "myFlow" and parts [processors, 0].
     */
    public static Location valueOf(String location) {
        String[] segments = location.split("/");
        Location.Builder builder = Location.builder().globalName(segments[0]);
        for (int i = 1; i < segments.length; i++) {
            builder.addPart(segments[i]);
        }
        return builder.build();
    }

    /**
     * The component location's parts are the global name followed by the location's parts.
     */
    public static ComponentLocation asComponentLocation(String name, Location location) {
        List<LocationPart> parts = new ArrayList<>();
        parts.add(new DefaultComponentLocation.DefaultLocationPart(location.getGlobalName()));
        location.getParts().forEach(part -> parts.add(new DefaultComponentLocation.DefaultLocationPart(part)));
        return new DefaultComponentLocation(Optional.ofNullable(name), parts);
    }
}
