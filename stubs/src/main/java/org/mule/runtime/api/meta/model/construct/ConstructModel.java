/*
 * Stand-in for the host runtime's construct model (routers and scopes).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.construct;

import org.mule.runtime.api.meta.model.ComponentModel;

public interface ConstructModel extends ComponentModel {
}
