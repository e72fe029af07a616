/*
 * Annotation recording the resolved `MessageProcessorType` of an AST node. The constructor rejects
 * null through Guava's `checkNotNull`, which throws `NullPointerException`, so the getter never
 * returns null.
 */
package org.mule.datasense.impl.model.annotations;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.types.MessageProcessorType;

public class ResolvedTypeAnnotation implements AstNodeAnnotation {

  private MessageProcessorType messageProcessorType;

  public ResolvedTypeAnnotation(MessageProcessorType messageProcessorType) {
    Preconditions.checkNotNull(messageProcessorType);
    this.messageProcessorType = messageProcessorType;
  }

  public MessageProcessorType getMessageProcessorType() {
    return messageProcessorType;
  }
}
