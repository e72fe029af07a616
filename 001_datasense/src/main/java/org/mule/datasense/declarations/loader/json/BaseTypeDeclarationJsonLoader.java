/*
 * Shared reading for the JSON declaration loaders. It pulls type expressions out of JSON members,
 * resolves each one against the context's catalog through TypeDeclarationLoaderSupport, and
 * assembles messages and maps from names to types. Members that are missing, null or the wrong
 * shape give empty results rather than errors. Only expressions that fail to parse or resolve are
 * reported, through the context's notifier.
 */
package org.mule.datasense.declarations.loader.json;

import static org.mule.datasense.declarations.loader.TypeDeclarationLoaderSupport.resolveTypeExpression;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderSupport;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;

/**
 * Reading shared by the JSON declaration loaders. A type is given as {@code {"type" : "Type1"}} or just
 * {@code "Type1"}; a message as {@code {"payload" : …, "attributes" : …}}.
 */
public abstract class BaseTypeDeclarationJsonLoader {

    protected static final String MEMBER_MESSAGE = "message";
    protected static final String MEMBER_PAYLOAD = "payload";
    protected static final String MEMBER_ATTRIBUTES = "attributes";
    protected static final String MEMBER_TYPE = "type";

    protected MessageMetadataType loadMessage(JsonObject messageObject,
                                              TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        // Each part is optional: an absent or unresolvable member gives empty, and the message is
        // built without it. The descriptions "payload" and "attributes" name the part in any error
        // report.
        return TypeDeclarationLoaderSupport.message(loadType(MEMBER_PAYLOAD, messageObject.get(MEMBER_PAYLOAD),
                                                             typeDeclarationLoaderContext),
                                                    loadType(MEMBER_ATTRIBUTES, messageObject.get(MEMBER_ATTRIBUTES),
                                                             typeDeclarationLoaderContext));
    }

    /**
     * Resolves the types of the members of an object such as {@code {"var1" : {"type" : "Type2"}}}, in their order.
     * Members whose type does not resolve are left out.
     */
    protected Map<String, MetadataType> loadNamedTypes(String kind, JsonObject namedTypesObject,
                                                       TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        // LinkedHashMap keeps the object's member order, which later becomes the order of
        // parameters or variables.
        Map<String, MetadataType> namedTypes = new LinkedHashMap<>();
        // The description is the kind plus the member name, for example "variable var1", and it
        // appears in the notifier message.
        namedTypesObject.entrySet().forEach(entry -> loadType(kind + " " + entry.getKey(), entry.getValue(),
                                                              typeDeclarationLoaderContext)
                .ifPresent(type -> namedTypes.put(entry.getKey(), type)));
        return namedTypes;
    }

    protected Optional<MetadataType> loadType(String description, JsonElement typeElement,
                                              TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        return typeExpression(typeElement)
                .flatMap(typeExpression -> resolveTypeExpression(description, typeExpression,
                                                                 typeDeclarationLoaderContext));
    }

    /**
     * Example: "Type1" and {"type" : "Type1"} both give "Type1". A number such as 5 gives "5".
     * JSON null, an array, or {"type" : {…}} give empty.
     */
    private static Optional<String> typeExpression(JsonElement typeElement) {
        if (typeElement == null) {
            return Optional.empty();
        } else if (typeElement.isJsonPrimitive()) {
            return Optional.of(typeElement.getAsString());
        }
        return member(typeElement, MEMBER_TYPE)
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString);
    }

    protected static Optional<JsonObject> object(JsonElement element, String name) {
        return member(element, name).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
    }

    private static Optional<JsonElement> member(JsonElement element, String name) {
        // ofNullable turns an absent member into empty. A JSON null member stays present here and
        // is dropped later by the isJsonObject or isJsonPrimitive filters.
        return element != null && element.isJsonObject() ? Optional.ofNullable(element.getAsJsonObject().get(name))
                : Optional.empty();
    }
}
