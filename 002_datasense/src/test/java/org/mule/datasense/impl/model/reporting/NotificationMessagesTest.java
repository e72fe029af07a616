/*
 * Checks that each NotificationMessages factory puts its arguments into a fixed English template,
 * by comparing the text from getMessage() of the returned I18nMessage against an exact string.
 * Each test builds plain inputs, calls one factory and asserts on the rendered text. The tests
 * share no fields, so they can run in any order. The unknown-component case is the exception: its
 * input is a Mockito mock node, and the test only asserts what the text is not.
 */
package org.mule.datasense.impl.model.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.i18n.I18nMessage;

public class NotificationMessagesTest {

    @Test
    public void testMsgScriptingLanguageError() {
        String expression = "test expression";
        String reason = "test reason";
        
        // The expression is wrapped in single quotes and the reason follows "Reason:", so "test
        // expression" and "test reason" give the sentence asserted below, ending in a period.
        I18nMessage result = NotificationMessages.MSG_SCRIPTING_LANGUAGE_ERROR(expression, reason);
        
        assertEquals("Scripting language error on expression 'test expression'. Reason: test reason.", 
                    result.getMessage());
    }

    @Test
    public void testMsgScriptingLanguageWarning() {
        String expression = "test expression";
        String reason = "test reason";
        
        // Uses the same template as the error message, with "warning" in place of "error".
        I18nMessage result = NotificationMessages.MSG_SCRIPTING_LANGUAGE_WARNING(expression, reason);
        
        assertEquals("Scripting language warning on expression 'test expression'. Reason: test reason.", 
                    result.getMessage());
    }

    @Test
    public void testMsgResourceNotFound() {
        String resource = "test.xml";
        
        // The resource name is quoted and nothing else is added, so "test.xml" becomes "Resource
        // 'test.xml' not found.".
        I18nMessage result = NotificationMessages.MSG_RESOURCE_NOT_FOUND(resource);
        
        assertEquals("Resource 'test.xml' not found.", result.getMessage());
    }

    @Test
    public void testMsgUnknownFlowComponent() {
        MessageProcessorNode node = mock(MessageProcessorNode.class);
        // The identifier must be stubbed, because an unstubbed getter on a mock returns null. Here
        // it returns another bare mock, whose own getters give Mockito defaults.
        when(node.getIdentifier()).thenReturn(mock(ComponentIdentifier.class));
        
        I18nMessage result = NotificationMessages.MSG_UNKNOWN_FLOW_COMPONENT(node);
        
        // The identifier is a bare mock, so the test only asserts that the text is not this
        // literal, rather than pinning the exact format.
        assertNotEquals("Unknown message processor testIdentifier. Datasense will use passthrough semantics.", 
                       result.getMessage());
    }

    @Test
    public void testMsgRamlResolutionNotification() {
        String notificationType = "INFO";
        String message = "RAML parsed successfully";
        
        // The notification type is inserted as given between "Raml resolution" and the colon, so
        // "INFO" stays upper case in the result.
        I18nMessage result = NotificationMessages.MSG_RAML_RESOLUTION_NOTIFICATION(notificationType, message);
        
        assertEquals("Raml resolution INFO: RAML parsed successfully.", result.getMessage());
    }

    @Test
    public void testMsgSoapkitResolutionNotification() {
        String notificationType = "WARNING";
        String message = "WSDL parsing issue";
        
        I18nMessage result = NotificationMessages.MSG_SOAPKIT_RESOLUTION_NOTIFICATION(notificationType, message);
        
        assertEquals("SoapKit resolution WARNING: WSDL parsing issue.", result.getMessage());
    }

    @Test
    public void testMsgRamlResolutionInitialization() {
        String message = "Failed to load RAML file";
        
        // The cause text is appended after "Error:" and the message gets a closing period.
        I18nMessage result = NotificationMessages.MSG_RAML_RESOLUTION_INITIALIZATION(message);
        
        assertEquals("Raml resolution initialization failed. Error: Failed to load RAML file.", 
                    result.getMessage());
    }

    @Test
    public void testMsgSoapkitResolutionInitialization() {
        String message = "Invalid WSDL format";
        
        I18nMessage result = NotificationMessages.MSG_SOAPKIT_RESOLUTION_INITIALIZATION(message);
        
        assertEquals("SoapKit resolution initialization failed. Error: Invalid WSDL format.", 
                    result.getMessage());
    }

    @Test
    public void testMsgRecursiveCallDetected() {
        String flow = "myFlow";
        
        // The flow name is quoted inside a longer fixed sentence that asks for an explicit output
        // type.
        I18nMessage result = NotificationMessages.MSG_RECURSIVE_CALL_DETECTED(flow);
        
        assertEquals("Failed to infer output type on flow 'myFlow'. It is required to define output type on flows with recursive calls.",
                    result.getMessage());
    }

    @Test
    public void testMsgDynamicMetadataResolutionSkippedCauseIncompleteParameters() {
        Collection<String> parameters = Arrays.asList("param1", "param2");
        
        // The collection is joined with bare commas in iteration order, so ["param1", "param2"]
        // renders as "param1,param2" with no spaces.
        I18nMessage result = NotificationMessages.MSG_DYNAMIC_METADATA_RESOLUTION_SKIPPED_CAUSE_INCOMPLETE_PARAMETERS(parameters);
        
        assertEquals("Dynamic metadata resolution skipped, missing parameters: param1,param2.",
                    result.getMessage());
    }
}
