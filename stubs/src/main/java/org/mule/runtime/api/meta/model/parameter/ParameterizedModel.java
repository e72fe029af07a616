/*
 * Stand-in for the host runtime's model of anything that takes parameters.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;

public interface ParameterizedModel {

    String getName();

    /**
     * @return the parameters of every group, in group order
     */
    List<ParameterModel> getAllParameterModels();

    List<ParameterGroupModel> getParameterGroupModels();
}
