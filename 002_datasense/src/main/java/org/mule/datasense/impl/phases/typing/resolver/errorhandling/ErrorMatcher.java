/*
 * Contract for testing whether an error model satisfies a match rule.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import org.mule.runtime.api.meta.model.error.ErrorModel;

public interface ErrorMatcher {

  boolean matches(ErrorModel error);

}
