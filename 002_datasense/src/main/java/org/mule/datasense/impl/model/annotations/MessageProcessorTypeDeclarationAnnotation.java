/*
 * Attaches a message processor type declaration to an AST node.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.datasense.impl.model.ast.AstNodeAnnotation;

public class MessageProcessorTypeDeclarationAnnotation implements AstNodeAnnotation {

  private final MessageProcessorTypeDeclaration messageProcessorTypeDeclaration;

  /**
   * The declaration is stored without a null check; the final field means the getter always
   * returns this same reference.
   */
  public MessageProcessorTypeDeclarationAnnotation(MessageProcessorTypeDeclaration messageProcessorTypeDeclaration) {
    this.messageProcessorTypeDeclaration = messageProcessorTypeDeclaration;
  }

  public MessageProcessorTypeDeclaration getMessageProcessorTypeDeclaration() {
    return messageProcessorTypeDeclaration;
  }
}
