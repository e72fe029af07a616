/*
 * Stand-in for the host runtime's error model (an error type, its namespace and its parent).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.error;

import java.util.Optional;

public interface ErrorModel {

    String getType();

    String getNamespace();

    Optional<ErrorModel> getParent();

    boolean isHandleable();
}
