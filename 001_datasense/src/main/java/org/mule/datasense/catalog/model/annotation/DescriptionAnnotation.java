/*
 * A type annotation named "description" whose properties hold the text under "value" and, only
 * when a language is given, that language under "lang" first.
 */
package org.mule.datasense.catalog.model.annotation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * A human readable description, optionally tagged with its language.
 */
public class DescriptionAnnotation implements TypeAnnotation {

    private final String lang;
    private final String value;

    /**
     * Gives a description with no language.
     */
    public DescriptionAnnotation(String value) {
        this(null, value);
    }

    public DescriptionAnnotation(String lang, String value) {
        this.lang = lang;
        this.value = value;
    }

    @Override
    public String getName() {
        return "description";
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> properties = new LinkedHashMap<>();
        // Omitted when null: new DescriptionAnnotation("Total") gives {value=Total}, while ("en",
        // "Total") gives {lang=en, value=Total}.
        if (lang != null) {
            properties.put("lang", lang);
        }
        properties.put("value", value);
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to an object of exactly this class with the same language and text, so a
        // subclass instance is never equal.
        return o != null && getClass() == o.getClass() && Objects.equals(lang, ((DescriptionAnnotation) o).lang)
            && Objects.equals(value, ((DescriptionAnnotation) o).value);
    }

    @Override
    public int hashCode() {
        // Includes the class, as equals does.
        return Objects.hash(getClass(), lang, value);
    }
}
