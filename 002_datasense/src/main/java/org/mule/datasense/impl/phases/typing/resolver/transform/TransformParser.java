/*
 * Builds an event expression from a transform component. The parse method looks for a message
 * child and then a variables child, turning each script it finds into an expression on a single
 * MuleEventExprBuilder. The resolveScript method chooses between a resource file and inline text;
 * a resource that cannot be loaded is reported through the given AstNotification. The class holds
 * only constants, so one instance can parse any number of transforms.
 */
package org.mule.datasense.impl.phases.typing.resolver.transform;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.io.IOUtils;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.event.SimpleExprBuilder;
import org.mule.datasense.impl.model.event.ValueExprBuilder;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * Reads what a transform sets: the message element's set-payload and set-attributes, and one
 * set-variable per variable inside the variables element. Each script is written inline or kept
 * in a resource file.
 */
public class TransformParser {

    /**
     * Elements are matched on their identifier name alone, so a child with the same local name
     * matches whatever namespace it comes from.
     */
    private static final String ELEMENT_MESSAGE = "message";
    private static final String ELEMENT_SET_PAYLOAD = "set-payload";
    private static final String ELEMENT_SET_ATTRIBUTES = "set-attributes";
    private static final String ELEMENT_VARIABLES = "variables";
    private static final String ELEMENT_SET_VARIABLE = "set-variable";
    /**
     * Both attribute names are looked up in the "General" parameter group, as getRawValue does for
     * every parameter here.
     */
    private static final String ATTR_RESOURCE = "resource";
    private static final String ATTR_VARIABLE_NAME = "variableName";

    /**
     * A component without an identifier never matches, which keeps the later
     * getIdentifier().getName() calls from failing on children reached through findChild.
     */
    private static boolean isElement(ComponentAst componentModel, String name) {
        return componentModel.getIdentifier() != null && name.equals(componentModel.getIdentifier().getName());
    }

    /**
     * Only direct children are searched and the first match wins, so a second message or variables
     * element is ignored.
     */
    private static Optional<ComponentAst> findChild(ComponentAst componentModel, String name) {
        return componentModel.directChildrenStream().filter(childComponentModel -> isElement(childComponentModel, name)).findFirst();
    }

    /**
     * Empty when the parameter is missing; a parameter whose raw value is null also gives empty,
     * because Optional.map drops a null result.
     */
    private static Optional<String> getRawValue(ComponentAst componentModel, String name) {
        return Optional.ofNullable(componentModel.getParameter("General", name)).map(ComponentParameterAst::getRawValue);
    }

    /**
     * The whole resource is read as UTF-8 text. An IOException gives empty, and resolveScript then
     * reports it as a missing resource.
     */
    private static Optional<String> readResource(URI uri) {
        try {
            return Optional.of(IOUtils.toString(uri, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /**
     * The script of a script element: the content of its resource when it names one, otherwise the
     * text written inside it, which the element holds as the parameter named after itself. A
     * resource that cannot be found or read is reported at the transform's location and gives no
     * script.
     */
    private static Optional<String> resolveScript(ComponentAst scriptComponentModel,
                                                  Function<String, Optional<URI>> resourceResolver,
                                                  AstNotification astNotification, AstNodeLocation astNodeLocation) {
        // A resource attribute takes precedence: when it is present, any inline text in the same
        // element is never read.
        Optional<String> resource = getRawValue(scriptComponentModel, ATTR_RESOURCE);
        if (resource.isPresent()) {
            // Empty both when the resolver finds no URI for the name and when reading that URI
            // fails, so the two cases produce the same notification.
            Optional<String> script = resourceResolver.apply(resource.get()).flatMap(TransformParser::readResource);
            if (!script.isPresent()) {
                astNotification.reportError(astNodeLocation, NotificationMessages.MSG_RESOURCE_NOT_FOUND(resource.get()));
            }
            return script;
        }
        // Inline text that is blank after trimming, such as "   ", gives no script, so the element
        // sets nothing.
        return getRawValue(scriptComponentModel, scriptComponentModel.getIdentifier().getName())
                .filter(script -> !script.trim().isEmpty());
    }

    public MuleEventExprBuilder parse(ComponentAst transformComponentModel, Function<String, Optional<URI>> resourceResolver,
                                      AstNotification astNotification, AstNodeLocation astNodeLocation) {
        MuleEventExprBuilder muleEventExprBuilder = new MuleEventExprBuilder();

        // Each lookup can report its own resource error, so a transform whose payload and
        // attributes resources are both missing reports twice.
        findChild(transformComponentModel, ELEMENT_MESSAGE).ifPresent(messageComponentModel -> {
            Optional<String> payloadScript = findChild(messageComponentModel, ELEMENT_SET_PAYLOAD)
                    .flatMap(setPayload -> resolveScript(setPayload, resourceResolver, astNotification, astNodeLocation));
            Optional<String> attributesScript = findChild(messageComponentModel, ELEMENT_SET_ATTRIBUTES)
                    .flatMap(setAttributes -> resolveScript(setAttributes, resourceResolver, astNotification, astNodeLocation));
            // The message is added only when there is something to set, so a message element with
            // neither script leaves the builder without a message.
            if (payloadScript.isPresent() || attributesScript.isPresent()) {
                muleEventExprBuilder.message(m -> m.value(message -> {
                    payloadScript.ifPresent(script -> message.payload(new SimpleExprBuilder(script)));
                    attributesScript.ifPresent(script -> message.attributes(new SimpleExprBuilder(script)));
                    // The same builder is returned because the value function must hand back the
                    // message it filled.
                    return message;
                }));
            }
        });

        // A variable without a name or without a script sets nothing.
        findChild(transformComponentModel, ELEMENT_VARIABLES).ifPresent(variablesComponentModel -> variablesComponentModel
                .directChildrenStream()
                .filter(setVariable -> isElement(setVariable, ELEMENT_SET_VARIABLE))
                .forEach(setVariable -> getRawValue(setVariable, ATTR_VARIABLE_NAME)
                        .ifPresent(variableName -> resolveScript(setVariable, resourceResolver, astNotification, astNodeLocation)
                                .ifPresent(script -> muleEventExprBuilder
                                        .variable(variableName, v -> v.value(new ValueExprBuilder(new SimpleExprBuilder(script))))))));

        // The result can be empty, for instance when the transform has neither a message nor a
        // variables child.
        return muleEventExprBuilder;
    }
}
