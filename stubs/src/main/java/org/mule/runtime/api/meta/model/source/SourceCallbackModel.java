/*
 * Stand-in for the host runtime's model of a source callback (success, error, terminate) and its parameters.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.source;

import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

public interface SourceCallbackModel extends ParameterizedModel {
}
