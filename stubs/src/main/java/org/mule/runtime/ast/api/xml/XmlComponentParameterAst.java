/*
 * Part of the stand-in for the host's configuration parser: one parameter of an element.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.xml;

import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.ast.api.ComponentParameterAst;

class XmlComponentParameterAst implements ComponentParameterAst {

    private final String name;
    private final ParameterModel model;
    private final String rawValue;
    private final Either<String, Object> value;
    private final boolean defaultValue;

    XmlComponentParameterAst(String name, ParameterModel model, String rawValue, Either<String, Object> value) {
        this(name, model, rawValue, value, false);
    }

    /**
     * @param rawValue the text as written, or null when not set
     * @param value the expression or the literal, the default or empty when not set
     * @param defaultValue whether the value was not written
     */
    XmlComponentParameterAst(String name, ParameterModel model, String rawValue, Either<String, Object> value,
                             boolean defaultValue) {
        this.name = name;
        this.model = model;
        this.rawValue = rawValue;
        this.value = value;
        this.defaultValue = defaultValue;
    }

    @Override
    public ParameterModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Either<String, T> getValue() {
        return (Either<String, T>) value;
    }

    @Override
    public String getRawValue() {
        return rawValue;
    }

    /**
     * No configuration properties are read, so the raw value is already resolved.
     */
    @Override
    public String getResolvedRawValue() {
        return rawValue;
    }

    @Override
    public boolean isDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
