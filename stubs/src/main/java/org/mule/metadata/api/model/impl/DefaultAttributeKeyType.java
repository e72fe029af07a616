/*
 * Stands in for the outside type model's DefaultAttributeKeyType: the key of an attribute, a name or a pattern.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.MetadataFormat;

public class DefaultAttributeKeyType extends BaseMetadataType implements AttributeKeyType {

    private final QName name;
    private final Pattern pattern;

    public DefaultAttributeKeyType(Optional<QName> name, Optional<Pattern> pattern, MetadataFormat metadataFormat,
                                   Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.name = name == null ? null : name.orElse(null);
        this.pattern = pattern == null ? null : pattern.orElse(null);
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
    protected boolean sameParts(BaseMetadataType other) {
        DefaultAttributeKeyType that = (DefaultAttributeKeyType) other;
        return Objects.equals(name, that.name) && Objects.equals(patternText(), that.patternText());
    }

    @Override
    protected int partsHashCode() {
        return Objects.hash(name, patternText());
    }

    private String patternText() {
        return pattern == null ? null : pattern.pattern();
    }
}
