/*
 * Error handler resolver that always reports defining its own error handling context.
 */
package org.mule.datasense.impl.phases.typing.resolver;

public class GlobalErrorHandlerTypeResolver extends ErrorHandlerTypeResolver {

  @Override
  protected boolean definesErrorHandlingContext() {
    return true;
  }

}
