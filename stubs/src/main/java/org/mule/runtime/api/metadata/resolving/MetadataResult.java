/*
 * Stand-in for the host runtime's metadata result (a value or the failures that prevented it).
 * Written from this project's own calls; exactly the three abstract members the project implements.
 */
package org.mule.runtime.api.metadata.resolving;

import java.util.List;

public interface MetadataResult<T> {

    boolean isSuccess();

    T get();

    List<MetadataFailure> getFailures();
}
