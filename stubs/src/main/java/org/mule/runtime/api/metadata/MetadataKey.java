/*
 * Stand-in for the host runtime's metadata key (one choice of a dynamic-metadata key, with its child keys).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.metadata;

import java.util.Set;

public interface MetadataKey {

    String getId();

    String getDisplayName();

    String getPartName();

    Set<MetadataKey> getChilds();
}
