/*
 * Stand-in for the host runtime's component model (operations, sources and constructs).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model;

import java.util.Set;

import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

public interface ComponentModel extends ParameterizedModel {

    Set<ErrorModel> getErrorModels();
}
