/*
 * Stand-in for the host's source callback model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model.source;

import java.util.List;

import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.source.SourceCallbackModel;
import org.mule.runtime.extension.api.model.AbstractParameterizedModel;

public class ImmutableSourceCallbackModel extends AbstractParameterizedModel implements SourceCallbackModel {

    public ImmutableSourceCallbackModel(String name, List<ParameterGroupModel> parameterGroupModels) {
        super(name, parameterGroupModels);
    }
}
