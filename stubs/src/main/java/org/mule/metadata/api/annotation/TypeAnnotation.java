/*
 * Stands in for the outside type model's TypeAnnotation: extra information attached to a type.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.annotation;

import java.util.Collections;
import java.util.Map;

public interface TypeAnnotation {

    /**
     * The name the type writer prints after '@'.
     */
    String getName();

    /**
     * The properties the type writer prints between the parentheses, in this order. An annotation
     * with none is printed as its bare name.
     */
    default Map<String, Object> getProperties() {
        return Collections.emptyMap();
    }
}
