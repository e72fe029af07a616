/*
 * Stand-in for the host runtime's parameter group model.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;

public interface ParameterGroupModel {

    String getName();

    List<ParameterModel> getParameterModels();
}
