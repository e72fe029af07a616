/*
 * Stand-in for the host runtime's extension model.
 * Written from this project's own calls (getTypes() serves the type catalog stand-in).
 */
package org.mule.runtime.api.meta.model;

import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

public interface ExtensionModel {

    String getName();

    XmlDslModel getXmlDslModel();

    List<OperationModel> getOperationModels();

    List<SourceModel> getSourceModels();

    List<FunctionModel> getFunctionModels();

    /**
     * @return the types the extension declares, by type id
     */
    Map<String, MetadataType> getTypes();
}
