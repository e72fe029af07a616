/*
 * Stands in for the outside type model's DefaultObjectKeyType: the key of an object field, a name or a pattern.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectKeyType;

public class DefaultObjectKeyType extends BaseMetadataType implements ObjectKeyType {

    private final QName name;
    private final Pattern pattern;
    private final List<AttributeFieldType> attributes;

    public DefaultObjectKeyType(Optional<QName> name, Optional<Pattern> pattern, List<AttributeFieldType> attributes,
                                MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.name = name == null ? null : name.orElse(null);
        this.pattern = pattern == null ? null : pattern.orElse(null);
        this.attributes = attributes == null ? new ArrayList<>() : new ArrayList<>(attributes);
    }

    @Override
    public boolean isName() {
        return name != null;
    }

    @Override
    public QName getName() {
        return name;
    }

    @Override
    public boolean isPattern() {
        return pattern != null;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Collection<AttributeFieldType> getAttributes() {
        return Collections.unmodifiableList(attributes);
    }

    @Override
    protected boolean sameParts(BaseMetadataType other) {
        DefaultObjectKeyType that = (DefaultObjectKeyType) other;
        return Objects.equals(name, that.name) && Objects.equals(patternText(), that.patternText())
                && new HashSet<>(attributes).equals(new HashSet<>(that.attributes));
    }

    @Override
    protected int partsHashCode() {
        return Objects.hash(name, patternText(), new HashSet<>(attributes));
    }

    private String patternText() {
        return pattern == null ? null : pattern.pattern();
    }
}
