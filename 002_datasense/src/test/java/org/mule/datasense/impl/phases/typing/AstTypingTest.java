/*
 * Checks that the expected-type pass, started directly at a message processor node, stores the
 * given event type as that node's expected event. It builds a logger node with a type resolver
 * annotation and an event type with a string payload. It then runs generateExpected and demands
 * that exact instance back.
 */
package org.mule.datasense.impl.phases.typing;

import static org.junit.Assert.assertSame;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_LOGGER;

import java.util.Collections;

import org.junit.Test;
import org.mule.datasense.impl.model.annotations.ExpectedEventAnnotation;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.typing.resolver.DataSenseTypeResolverRegistry;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

public class AstTypingTest {

  @Test
  public void expectedPassAtAMessageProcessorNodeStartsFromTheGivenEventType() {
    MessageProcessorNode logger = new MessageProcessorNode(COMPONENT_IDENTIFIER_LOGGER, null, Collections.emptyList());
    logger.annotate(new TypeResolverAnnotation(COMPONENT_IDENTIFIER_LOGGER));
    // Any payload type would do, since the assertion checks identity and not the type's content.
    EventType eventType = TypeUtils.createEventType(BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build());

    new AstTyping(null, new DataSenseTypeResolverRegistry()).generateExpected(logger, eventType, new AstNotification(), null);

    // assertSame requires the very instance passed in, so an equal copy fails; get() throws when
    // the annotation is absent, which also fails the test.
    assertSame(eventType, logger.getAnnotation(ExpectedEventAnnotation.class).get().getEventType());
  }
}
