/*
 * Stand-in for the host runtime's message source model.
 * Written from this project's own calls (the callbacks serve the project's model transforms).
 */
package org.mule.runtime.api.meta.model.source;

import java.util.Optional;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;

public interface SourceModel extends ComponentModel, HasOutputModel {

    Optional<SourceCallbackModel> getSuccessCallback();

    Optional<SourceCallbackModel> getErrorCallback();

    Optional<SourceCallbackModel> getTerminateCallback();
}
