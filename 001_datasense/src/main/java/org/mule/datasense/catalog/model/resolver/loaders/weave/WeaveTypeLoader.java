package org.mule.datasense.catalog.model.resolver.loaders.weave;

import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Reads a type written in the expression language's type syntax, through the expression language
 * service. The description is either a type expression, or a script of type declarations of
 * which the one with the given name is taken.
 */
public class WeaveTypeLoader implements TypeLoader {

    private static final String EXPRESSION_TYPE_NAME = "CatalogType";

    private final String content;
    private final String declaredTypeName;
    private final MetadataFormat format;
    private final ExpressionLanguageMetadataService expressionLanguageMetadataService;

    /**
     * @param declaredTypeName the declaration to take from a script, or null when the content is a
     *                         type expression
     */
    public WeaveTypeLoader(String content, String declaredTypeName, MetadataFormat format,
                           ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        this.content = content;
        this.declaredTypeName = declaredTypeName;
        this.format = format;
        this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        if (expressionLanguageMetadataService == null) {
            throw new IllegalStateException("No expression language service to read the type with.");
        }
        if (declaredTypeName != null) {
            return expressionLanguageMetadataService.createTypeLoader(content, format).load(declaredTypeName);
        }
        return expressionLanguageMetadataService
            .createTypeLoader(String.format("type %s = %s", EXPRESSION_TYPE_NAME, content.trim()), format)
            .load(EXPRESSION_TYPE_NAME);
    }
}
