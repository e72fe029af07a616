/*
 * Stand-in for the host runtime's container of metadata keys, by category.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.metadata;

import java.util.Map;
import java.util.Set;

public interface MetadataKeysContainer {

    Map<String, Set<MetadataKey>> getKeysByCategory();
}
