package org.mule.datasense.declarations.loader;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import java.util.Map;
import java.util.Optional;

import org.mule.datasense.catalog.model.resolver.TypeResolverException;
import org.mule.datasense.types.parser.Parsers;
import org.mule.datasense.types.parser.TypeExpressionParser;
import org.mule.datasense.types.resolver.TypeExpressionResolver;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Builds the types of declarations, shared by the XML and JSON loaders: resolves type expressions against the catalog
 * and assembles messages, events and function types from the resolved parts.
 */
public final class TypeDeclarationLoaderSupport {

    private static final String MSG_FAILED_TO_RESOLVE_TYPE_EXPRESSION =
            "Failed to resolve %s type expression '%s' on element '%s' custom metadata. It will be skipped from definition. Original error was: %s";

    private TypeDeclarationLoaderSupport() {
    }

    /**
     * Resolves a type expression. When it cannot be parsed or resolved the error is reported through the context's
     * notifier and the result is empty, so the declared part is left out.
     *
     * @param description what the expression types, e.g. {@code payload} or {@code variable var1}
     */
    public static Optional<MetadataType> resolveTypeExpression(String description, String typeExpression,
                                                               TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        String error;
        try {
            return Optional.of(new TypeExpressionResolver(typeDeclarationLoaderContext.getTypesCatalog())
                    .resolve(new TypeExpressionParser().parse(typeExpression)));
        } catch (Parsers.Failure | TypeResolverException e) {
            error = e.getMessage();
        }
        typeDeclarationLoaderContext.getNotifier()
                .reportError(createStaticMessage(MSG_FAILED_TO_RESOLVE_TYPE_EXPRESSION, description, typeExpression,
                                                 elementName(typeDeclarationLoaderContext.getComponentModel()), error));
        return Optional.empty();
    }

    private static String elementName(ComponentAst componentModel) {
        return Optional.ofNullable(componentModel)
                .map(ComponentAst::getIdentifier)
                .map(ComponentIdentifier::getName)
                .orElse(null);
    }

    public static MessageMetadataType message(Optional<MetadataType> payloadType, Optional<MetadataType> attributesType) {
        MessageMetadataTypeBuilder messageMetadataTypeBuilder = new MessageMetadataTypeBuilder();
        payloadType.ifPresent(messageMetadataTypeBuilder::payload);
        attributesType.ifPresent(messageMetadataTypeBuilder::attributes);
        return messageMetadataTypeBuilder.build();
    }

    public static MuleEventMetadataType event(MessageMetadataType messageType, Map<String, MetadataType> variables) {
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
        muleEventMetadataTypeBuilder.message(messageType);
        variables.forEach(muleEventMetadataTypeBuilder::addVariable);
        return muleEventMetadataTypeBuilder.build();
    }

    /**
     * A function type in the Java format, with the parameters in the map's order and no return type when absent.
     */
    public static FunctionType functionType(Map<String, MetadataType> parameters, Optional<MetadataType> returnType) {
        FunctionTypeBuilder functionTypeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA).functionType();
        parameters.forEach(functionTypeBuilder::addParameterOf);
        returnType.ifPresent(functionTypeBuilder::returnType);
        return functionTypeBuilder.build();
    }
}
