/*
 * Stand-in for the host's reader of extension models written as JSON. Not final: the project's tests mock it.
 * Written from this project's own calls; it reads the small JSON described below, with types written as the type
 * text that the expression-language stand-in loads.
 */
package org.mule.runtime.extension.api.persistence;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.declaration.fluent.ComponentDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.ExtensionDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.OutputDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.ParameterDeclarer;
import org.mule.runtime.api.meta.model.declaration.fluent.ParameterGroupDeclarer;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.error.ErrorModelBuilder;
import org.mule.runtime.api.metadata.standin.StandInExpressionLanguageMetadataService;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads:
 *
 * <pre>
 * {
 *   "name": "HTTP", "prefix": "http", "namespace": "http://www.mulesoft.org/schema/mule/http",
 *   "types": "type Attrs = {method: String, path: String}",        (optional: the types the extension declares,
 *                                                                   by name, which the others may use)
 *   "operations": [ component, ... ],
 *   "sources": [ component, ... ]
 * }
 * component := {
 *   "name": "request",                                             (the element name, e.g. &lt;http:request&gt;)
 *   "parameters": [ { "name": "path", "type": "String",
 *                     "group": "General", "required": false,       (optional, these are the defaults)
 *                     "dynamic": false, "metadataKeyPart": 1 } ],  (optional)
 *   "output": "Any",  "outputAttributes": "Attrs",                 (a type text, or { "type": "...", "dynamic": true };
 *                                                                   left out: Void)
 *   "errors": [ "HTTP:NOT_FOUND &lt; HTTP:RESPONSE &lt; MULE:ANY" ]       (an error, then its parents; optional)
 * }
 * </pre>
 *
 * A type text is what the expression-language stand-in's type loader reads: String, Number, Boolean, Any,
 * {a: String, b?: Number}, Array&lt;String&gt;, String | Null, or a name declared in "types".
 */
public class ExtensionModelJsonSerializer {

    private static final String DEFAULT_GROUP = "General";
    private static final String TYPE_NAME = "JsonDeclaredType";
    private static final Pattern TYPE_DECLARATION = Pattern.compile("\\btype\\s+(\\w+)\\s*=");

    public ExtensionModel deserialize(String json) {
        JsonObject extension = JsonParser.parseString(json).getAsJsonObject();
        String types = string(extension, "types", "");
        ExtensionDeclarer declarer = new ExtensionDeclarer()
                .named(string(extension, "name", null))
                .withXmlDsl(XmlDslModel.builder()
                        .setPrefix(string(extension, "prefix", null))
                        .setNamespace(string(extension, "namespace", null))
                        .build());
        Matcher declaration = TYPE_DECLARATION.matcher(types);
        while (declaration.find()) {
            declarer.withType(declaration.group(1), type(declaration.group(1), types));
        }
        for (JsonElement operation : array(extension, "operations")) {
            JsonObject component = operation.getAsJsonObject();
            declareComponent(declarer.withOperation(string(component, "name", null)), component, types);
        }
        for (JsonElement source : array(extension, "sources")) {
            JsonObject component = source.getAsJsonObject();
            declareComponent(declarer.withMessageSource(string(component, "name", null)), component, types);
        }
        return declarer.build();
    }

    private void declareComponent(ComponentDeclarer declarer, JsonObject component, String types) {
        for (JsonElement parameterElement : array(component, "parameters")) {
            JsonObject parameter = parameterElement.getAsJsonObject();
            ParameterGroupDeclarer group = declarer.onParameterGroup(string(parameter, "group", DEFAULT_GROUP));
            String name = string(parameter, "name", null);
            boolean required = flag(parameter, "required");
            ParameterDeclarer parameterDeclarer =
                    required ? group.withRequiredParameter(name) : group.withOptionalParameter(name);
            MetadataType type = type(string(parameter, "type", "Any"), types);
            if (flag(parameter, "dynamic")) {
                parameterDeclarer.ofDynamicType(type);
            } else {
                parameterDeclarer.ofType(type);
            }
            if (parameter.has("metadataKeyPart")) {
                int order = parameter.get("metadataKeyPart").getAsInt();
                parameterDeclarer.withModelProperty(new MetadataKeyPartModelProperty(order));
            }
        }
        declareOutput(declarer.withOutput(), component.get("output"), types);
        declareOutput(declarer.withOutputAttributes(), component.get("outputAttributes"), types);
        for (JsonElement error : array(component, "errors")) {
            declarer.withErrorModel(error(error.getAsString()));
        }
    }

    private void declareOutput(OutputDeclarer declarer, JsonElement output, String types) {
        if (output == null || output.isJsonNull()) {
            return;
        }
        if (output.isJsonPrimitive()) {
            declarer.ofType(type(output.getAsString(), types));
            return;
        }
        JsonObject outputObject = output.getAsJsonObject();
        MetadataType type = type(string(outputObject, "type", "Any"), types);
        if (flag(outputObject, "dynamic")) {
            declarer.ofDynamicType(type);
        } else {
            declarer.ofType(type);
        }
    }

    /**
     * "NS:TYPE &lt; PARENT_NS:PARENT &lt; ..." gives the first error with the rest as its parents.
     */
    private static ErrorModel error(String text) {
        String[] chain = text.split("<");
        ErrorModel parent = null;
        for (int i = chain.length - 1; i >= 0; i--) {
            String error = chain[i].trim();
            int separator = error.indexOf(':');
            String namespace = separator < 0 ? "" : error.substring(0, separator);
            String type = error.substring(separator + 1);
            parent = ErrorModelBuilder.newError(type, namespace).withParent(parent).build();
        }
        return parent;
    }

    private static MetadataType type(String typeText, String types) {
        return new StandInExpressionLanguageMetadataService()
                .createTypeLoader(types + "\ntype " + TYPE_NAME + " = " + typeText, MetadataFormat.JAVA)
                .load(TYPE_NAME)
                .orElseThrow(() -> new IllegalArgumentException("Cannot read type " + typeText));
    }

    private static String string(JsonObject object, String member, String defaultValue) {
        JsonElement element = object.get(member);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsString();
    }

    private static boolean flag(JsonObject object, String member) {
        return object.has(member) && object.get(member).getAsBoolean();
    }

    private static JsonArray array(JsonObject object, String member) {
        JsonElement element = object.get(member);
        return element == null || element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }
}
