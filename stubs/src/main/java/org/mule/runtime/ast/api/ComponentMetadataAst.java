/*
 * Stand-in for the host's metadata of a configuration element (file, line, doc attributes).
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api;

import java.util.Map;
import java.util.Optional;

public interface ComponentMetadataAst {

    Optional<String> getFileName();

    /**
     * @return the doc:* attributes, by local name (e.g. "id", "name")
     */
    Map<String, String> getDocAttributes();
}
