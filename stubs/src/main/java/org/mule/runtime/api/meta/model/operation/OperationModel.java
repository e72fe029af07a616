/*
 * Stand-in for the host runtime's operation model.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.operation;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;

public interface OperationModel extends ComponentModel, HasOutputModel {
}
