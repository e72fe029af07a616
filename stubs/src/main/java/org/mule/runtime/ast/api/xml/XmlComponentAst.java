/*
 * Part of the stand-in for the host's configuration parser: one configuration element of the tree.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.StringType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * An element described by an extension model has one parameter per parameter model, set or not; the value comes
 * from the attribute of the parameter's name or from a child element of that name (written with hyphens), and reads
 * by the parameter's type. An element with no model (the core ones) has one parameter per attribute, found by name
 * whatever the group asked for; a literal reads as Boolean or Integer where its text is one, else as String (but a
 * "value", the content that set-payload and set-variable give, always as String); one left out has the default that
 * its component declares, if any. The text written inside an element (a script, say) is the parameter named after
 * the element, of its parent and of the element itself.
 */
class XmlComponentAst implements ComponentAst {

    private static final String CONTENT = "value";

    private final XmlElement element;
    private final Map<String, String> attributes;
    private final ComponentIdentifier identifier;
    private final ComponentType componentType;
    private final String componentId;
    private final ComponentLocation location;
    private final ComponentMetadataAst metadata;
    private final Object model;
    private final Map<String, ParameterModel> attributeModels;
    private final Map<String, Object> defaults;
    private final List<XmlComponentAst> children = new ArrayList<>();
    private List<ComponentParameterAst> parameters;

    /**
     * @param model the operation or source model describing the element, or null
     * @param attributeModels for an element with no model, the models of the attributes that refer to other elements
     * @param defaults for an element with no model, the values of the attributes left out
     */
    XmlComponentAst(XmlElement element, ComponentIdentifier identifier, ComponentType componentType, String componentId,
                    ComponentLocation location, ComponentMetadataAst metadata, Object model,
                    Map<String, ParameterModel> attributeModels, Map<String, Object> defaults) {
        this.element = element;
        this.attributes = element.attributesOutside(AstXmlParser.DOC_NAMESPACE);
        this.identifier = identifier;
        this.componentType = componentType;
        this.componentId = componentId;
        this.location = location;
        this.metadata = metadata;
        this.model = model;
        this.attributeModels = attributeModels;
        this.defaults = defaults;
    }

    void addChild(XmlComponentAst child) {
        children.add(child);
    }

    @Override
    public ComponentIdentifier getIdentifier() {
        return identifier;
    }

    @Override
    public ComponentType getComponentType() {
        return componentType;
    }

    @Override
    public Optional<String> getComponentId() {
        return Optional.ofNullable(componentId);
    }

    @Override
    public ComponentLocation getLocation() {
        return location;
    }

    @Override
    public ComponentMetadataAst getMetadata() {
        return metadata;
    }

    @Override
    public <M> Optional<M> getModel(Class<M> modelClass) {
        return modelClass.isInstance(model) ? Optional.of(modelClass.cast(model)) : Optional.empty();
    }

    @Override
    public Collection<ComponentParameterAst> getParameters() {
        if (parameters == null) {
            if (model instanceof ParameterizedModel) {
                parameters = ((ParameterizedModel) model).getAllParameterModels().stream()
                        .map(parameterModel -> valueOf(parameterModel, parameterModel.getName())
                                .orElseGet(() -> new XmlComponentParameterAst(parameterModel.getName(), parameterModel,
                                        null, Either.empty(), true)))
                        .collect(Collectors.toList());
            } else {
                parameters = attributes.keySet().stream()
                        .map(name -> valueOf(attributeModels.get(name), name).get())
                        .collect(Collectors.toList());
            }
            parameters = Collections.unmodifiableList(parameters);
        }
        return parameters;
    }

    /**
     * @return the parameter of the model's group; with a model that has no such parameter, the attribute as
     *         written, or null when not written; with no model, the attribute or child element of that name whatever
     *         the group, its default when not written, else empty
     */
    @Override
    public ComponentParameterAst getParameter(String groupName, String paramName) {
        if (model instanceof ParameterizedModel) {
            ParameterizedModel parameterizedModel = (ParameterizedModel) model;
            Optional<ParameterModel> parameterModel = parameterizedModel.getParameterGroupModels().stream()
                    .filter(group -> group.getName().equals(groupName))
                    .flatMap(group -> group.getParameterModels().stream())
                    .filter(parameter -> parameter.getName().equals(paramName))
                    .findFirst();
            if (!parameterModel.isPresent()) {
                parameterModel = parameterizedModel.getAllParameterModels().stream()
                        .filter(parameter -> parameter.getName().equals(paramName))
                        .findFirst();
            }
            if (parameterModel.isPresent()) {
                ParameterModel found = parameterModel.get();
                return getParameters().stream().filter(parameter -> parameter.getModel() == found).findFirst()
                        .orElse(null);
            }
            return valueOf(null, paramName).orElse(null);
        }
        return valueOf(attributeModels.get(paramName), paramName)
                .orElseGet(() -> new XmlComponentParameterAst(paramName, attributeModels.get(paramName), null,
                        Either.right(defaults.get(paramName)), true));
    }

    @Override
    public ComponentParameterAst getParameter(String paramName) {
        return getParameter(null, paramName);
    }

    @Override
    public Stream<ComponentAst> directChildrenStream() {
        return children.stream().map(child -> child);
    }

    @Override
    public Stream<ComponentAst> recursiveStream() {
        return Stream.concat(Stream.of(this), children.stream().flatMap(XmlComponentAst::recursiveStream));
    }

    /**
     * The value written for a parameter: the attribute of that name, else the first child element of that name (or
     * its hyphenated form), whose text is the value, or which is itself the value when it holds elements or no text;
     * an element named so holds its own text under its own name too.
     */
    private Optional<ComponentParameterAst> valueOf(ParameterModel parameterModel, String name) {
        if (attributes.containsKey(name)) {
            String rawValue = attributes.get(name);
            return Optional.of(
                    new XmlComponentParameterAst(name, parameterModel, rawValue, read(parameterModel, name, rawValue)));
        }
        String hyphenated = AstXmlParser.hyphenate(name);
        for (XmlComponentAst child : children) {
            XmlElement childElement = child.element;
            if (childElement.localName.equals(name) || childElement.localName.equals(hyphenated)) {
                String text = childElement.textContent();
                if (text != null) {
                    return Optional.of(
                            new XmlComponentParameterAst(name, parameterModel, text, readText(text)));
                }
                return Optional.of(new XmlComponentParameterAst(name, parameterModel, null, Either.right(child)));
            }
        }
        String text = element.textContent();
        if (text != null && (element.localName.equals(name) || element.localName.equals(hyphenated))) {
            return Optional.of(new XmlComponentParameterAst(name, parameterModel, text, readText(text)));
        }
        return Optional.empty();
    }

    /**
     * "#[...]" is the expression inside, as left; anything else a literal, as right: by the parameter's type, or with
     * no model, Boolean or Integer where the text is one (but for a "value", which is content and stays text).
     */
    private static Either<String, Object> read(ParameterModel parameterModel, String name, String rawValue) {
        String trimmed = rawValue.trim();
        if (trimmed.startsWith("#[") && trimmed.endsWith("]")) {
            return Either.left(trimmed.substring(2, trimmed.length() - 1));
        }
        if (parameterModel == null || parameterModel.getType() == null) {
            return Either.right(CONTENT.equals(name) ? rawValue : literal(rawValue));
        }
        if (parameterModel.getType() instanceof BooleanType) {
            return Either.right(Boolean.valueOf(trimmed));
        }
        if (parameterModel.getType() instanceof NumberType) {
            return Either.right(literal(rawValue));
        }
        if (parameterModel.getType() instanceof StringType) {
            return Either.right(rawValue);
        }
        return Either.right(literal(rawValue));
    }

    /**
     * The text written inside an element: "#[...]" is the expression inside, anything else text.
     */
    private static Either<String, Object> readText(String text) {
        if (text.startsWith("#[") && text.endsWith("]")) {
            return Either.left(text.substring(2, text.length() - 1));
        }
        return Either.right(text);
    }

    private static Object literal(String rawValue) {
        String trimmed = rawValue.trim();
        if (trimmed.equals("true") || trimmed.equals("false")) {
            return Boolean.valueOf(trimmed);
        }
        if (trimmed.matches("[-+]?\\d+")) {
            try {
                return Integer.valueOf(trimmed);
            } catch (NumberFormatException e) {
                // too large for an Integer: kept as text
            }
        }
        return rawValue;
    }

    @Override
    public String toString() {
        return identifier + "@" + location;
    }
}
