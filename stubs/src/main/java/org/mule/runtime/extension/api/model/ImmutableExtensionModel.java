/*
 * Stand-in for the host's extension model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * Holds only a name, a DSL model, operations, sources, functions and types; the public class is
 * also built from a description, version, vendor, configurations and connection providers, while
 * here every operation and source hangs directly off the extension.
 */
public class ImmutableExtensionModel implements ExtensionModel {

    private final String name;
    private final XmlDslModel xmlDslModel;
    private final List<OperationModel> operationModels;
    private final List<SourceModel> sourceModels;
    private final List<FunctionModel> functionModels;
    private final Map<String, MetadataType> types;

    public ImmutableExtensionModel(String name, XmlDslModel xmlDslModel, List<OperationModel> operationModels,
                                   List<SourceModel> sourceModels, List<FunctionModel> functionModels,
                                   Map<String, MetadataType> types) {
        this.name = name;
        this.xmlDslModel = xmlDslModel;
        this.operationModels = Collections.unmodifiableList(new ArrayList<>(operationModels));
        this.sourceModels = Collections.unmodifiableList(new ArrayList<>(sourceModels));
        this.functionModels = Collections.unmodifiableList(new ArrayList<>(functionModels));
        this.types = Collections.unmodifiableMap(new LinkedHashMap<>(types));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public XmlDslModel getXmlDslModel() {
        return xmlDslModel;
    }

    @Override
    public List<OperationModel> getOperationModels() {
        return operationModels;
    }

    @Override
    public List<SourceModel> getSourceModels() {
        return sourceModels;
    }

    @Override
    public List<FunctionModel> getFunctionModels() {
        return functionModels;
    }

    @Override
    public Map<String, MetadataType> getTypes() {
        return types;
    }

    @Override
    public String toString() {
        return name;
    }
}
