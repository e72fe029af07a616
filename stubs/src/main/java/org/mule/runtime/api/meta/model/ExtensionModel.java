/*
 * Stand-in for the host runtime's extension model.
 * Written from this project's own calls (getConstructModels() serves the configuration parser stand-in,
 * getTypes() the type catalog).
 */
package org.mule.runtime.api.meta.model;

import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

public interface ExtensionModel {

    String getName();

    XmlDslModel getXmlDslModel();

    List<OperationModel> getOperationModels();

    List<SourceModel> getSourceModels();

    List<ConstructModel> getConstructModels();

    List<FunctionModel> getFunctionModels();

    /**
     * @return the types the extension declares, by type id
     */
    Map<String, MetadataType> getTypes();
}
