/*
 * Stand-in for the host's extension declarer; records what is declared and builds the extension model from it.
 * Written from this project's own calls (build() serves the extension-model loaders of the stand-ins).
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;

public class ExtensionDeclarer {

    private String name;
    private String version;
    private String vendor;
    private Category category;
    private XmlDslModel xmlDslModel;
    private final List<OperationDeclarer> operations = new ArrayList<>();
    private final List<SourceDeclarer> sources = new ArrayList<>();
    private final Map<String, MetadataType> types = new LinkedHashMap<>();

    public ExtensionDeclarer named(String name) {
        this.name = name;
        return this;
    }

    public ExtensionDeclarer onVersion(String version) {
        this.version = version;
        return this;
    }

    public ExtensionDeclarer fromVendor(String vendor) {
        this.vendor = vendor;
        return this;
    }

    public ExtensionDeclarer withCategory(Category category) {
        this.category = category;
        return this;
    }

    public ExtensionDeclarer withXmlDsl(XmlDslModel xmlDslModel) {
        this.xmlDslModel = xmlDslModel;
        return this;
    }

    public OperationDeclarer withOperation(String name) {
        OperationDeclarer operationDeclarer = new OperationDeclarer(name);
        operations.add(operationDeclarer);
        return operationDeclarer;
    }

    public SourceDeclarer withMessageSource(String name) {
        SourceDeclarer sourceDeclarer = new SourceDeclarer(name);
        sources.add(sourceDeclarer);
        return sourceDeclarer;
    }

    public ExtensionDeclarer withType(String typeId, MetadataType type) {
        types.put(typeId, type);
        return this;
    }

    /**
     * With no XML DSL declared, the prefix is the extension's name in lower case.
     */
    public ExtensionModel build() {
        XmlDslModel dsl = xmlDslModel != null ? xmlDslModel
                : XmlDslModel.builder().setPrefix(name == null ? null : name.toLowerCase()).build();
        // Version, vendor and category are recorded but never passed on, and the function list is
        // always empty, so the built model carries none of them, unlike an extension model built
        // by the host runtime.
        return new ImmutableExtensionModel(name, dsl,
                operations.stream().map(OperationDeclarer::build).collect(Collectors.toList()),
                sources.stream().map(SourceDeclarer::build).collect(Collectors.toList()),
                new ArrayList<>(), types);
    }
}
