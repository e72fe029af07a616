/*
 * Holds the diagnostic texts the resolver reports. Some are plain String constants that callers
 * use as they are or format themselves. The rest are static factories that return an I18nMessage
 * made with I18nMessageFactory.createStaticMessage. Each factory either copies the message or
 * reason of a MetadataFailure, or fills a fixed format with its arguments. Expressions are
 * shortened to a bounded length before they are embedded.
 */
package org.mule.datasense.impl.model.reporting;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;

/**
 * Entry point for resolver messages.
 */
public class NotificationMessages
{
    /**
     * These two constants hold no placeholders and serve as complete message texts.
     */
    public static final String MSG_REQUIRED_PARAMETER_MISSING = "Required parameter missing";
    public static final String MSG_UNASSIGNABLE = "Unassignable";

    /**
     * Contains a %s placeholder, so callers must format it with the request before showing it; the
     * flow-ref constant below likewise needs the flow name.
     */
    public static final String MSG_FAILED_TO_OBTAIN_METADATA = "Failed to obtain dynamic metadata resolving request [%s].";

    public static final String MSG_FAILED_TO_RESOLVE_FLOWREF = "Failed to solve flow-ref. Flow '%s' not found.";
    /**
     * Private; reached only through MSG_RECURSIVE_CALL_DETECTED, which supplies the flow name.
     */
    private static final String MSG_FAILED_TO_INFER_FLOW_OUTPUT_RECURSIVE_CALL_DETECTED = "Failed to infer output type on flow '%s'. It is required to define output type on flows with recursive calls.";
    /**
     * Private; reached only through the factory method that shares its name, which fills the
     * placeholder with the joined parameter names.
     */
    private static final String MSG_DYNAMIC_METADATA_RESOLUTION_SKIPPED_CAUSE_INCOMPLETE_PARAMETERS = "Dynamic metadata resolution skipped, missing parameters: %s.";

    /**
     * Each MSG_/REASON_ pair reads the same MetadataFailure, taking getMessage and getReason
     * respectively. The whole text is passed as the message rather than as a format argument. The
     * enrich-keys and dynamic-model pairs produce identical text and differ only in name.
     */
    public static final I18nMessage MSG_FAILED_TO_ENRICH_KEYS(MetadataFailure failure)
    {
        return I18nMessageFactory.createStaticMessage(failure.getMessage());
    }

    public static final I18nMessage REASON_FAILED_TO_ENRICH_KEYS(MetadataFailure failure)
    {
        return I18nMessageFactory.createStaticMessage(failure.getReason());
    }

    public static final I18nMessage MSG_FAILED_TO_RESOLVE_DYNAMIC_MODEL(MetadataFailure failure)
    {
        return I18nMessageFactory.createStaticMessage(failure.getMessage());
    }

    public static final I18nMessage REASON_FAILED_TO_RESOLVE_DYNAMIC_MODEL(MetadataFailure failure)
    {
        return I18nMessageFactory.createStaticMessage(failure.getReason());
    }

    /**
     * Maximum length of a quoted expression. abbreviate keeps strings up to this length unchanged
     * and cuts longer ones to 77 characters plus "...", so a 100-character expression becomes
     * exactly 80 characters.
     */
    private static final int MSG_EXPRESSION_ABBREVIATION = 80;

    private static String formatExpression(String spelExpression)
    {
        // abbreviate returns null for null input, so a missing expression reaches the format as
        // null.
        return StringUtils.abbreviate(spelExpression, MSG_EXPRESSION_ABBREVIATION);
    }

    public static final I18nMessage MSG_SCRIPTING_LANGUAGE_ERROR(String spelExpression, String message)
    {
        return I18nMessageFactory.createStaticMessage("Scripting language error on expression '%s'. Reason: %s.", formatExpression(spelExpression), message);
    }

    public static final I18nMessage MSG_SCRIPTING_LANGUAGE_WARNING(String spelExpression, String message)
    {
        return I18nMessageFactory.createStaticMessage("Scripting language warning on expression '%s'. Reason: %s.", formatExpression(spelExpression), message);
    }

    public static final I18nMessage MSG_RESOURCE_NOT_FOUND(String resource)
    {
        return I18nMessageFactory.createStaticMessage("Resource '%s' not found.", resource);
    }

    public static final I18nMessage MSG_UNKNOWN_FLOW_COMPONENT(MessageProcessorNode node)
    {
        // Dereferences node to read its identifier, so node must not be null.
        return I18nMessageFactory.createStaticMessage("Unknown message processor %s. Datasense will use passthrough semantics.", node.getIdentifier());
    }

    public static final I18nMessage MSG_RAML_RESOLUTION_NOTIFICATION(String level, String message)
    {
        // level is inserted verbatim before the colon, so the caller's wording, such as error or
        // warning, appears as given.
        return I18nMessageFactory.createStaticMessage("Raml resolution %s: %s.", level, message);
    }

    public static final I18nMessage MSG_SOAPKIT_RESOLUTION_NOTIFICATION(String level, String message)
    {
        return I18nMessageFactory.createStaticMessage("SoapKit resolution %s: %s.", level, message);
    }

    public static final I18nMessage MSG_RAML_RESOLUTION_INITIALIZATION(String message)
    {
        return I18nMessageFactory.createStaticMessage("Raml resolution initialization failed. Error: %s.", message);
    }

    public static final I18nMessage MSG_SOAPKIT_RESOLUTION_INITIALIZATION(String message)
    {
        return I18nMessageFactory.createStaticMessage("SoapKit resolution initialization failed. Error: %s.", message);
    }

    public static final I18nMessage MSG_RECURSIVE_CALL_DETECTED(final String flowName)
    {
        return I18nMessageFactory.createStaticMessage(MSG_FAILED_TO_INFER_FLOW_OUTPUT_RECURSIVE_CALL_DETECTED, flowName);
    }

    public static final I18nMessage MSG_DYNAMIC_METADATA_RESOLUTION_SKIPPED_CAUSE_INCOMPLETE_PARAMETERS(Collection<String> parameters)
    {
        // Names are joined with a comma and no space, so [a, b] gives "a,b". An empty collection
        // leaves the list blank, and a null collection throws NullPointerException.
        return I18nMessageFactory.createStaticMessage(MSG_DYNAMIC_METADATA_RESOLUTION_SKIPPED_CAUSE_INCOMPLETE_PARAMETERS, String.join(",", parameters));
    }
}
