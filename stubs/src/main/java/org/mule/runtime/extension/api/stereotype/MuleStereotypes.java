/*
 * Stand-in for the host's core stereotypes (what a parameter may refer to).
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.stereotype;

import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

public class MuleStereotypes {

    public static final StereotypeModel FLOW = new StereotypeModel("MULE", "FLOW");
    public static final StereotypeModel SUB_FLOW = new StereotypeModel("MULE", "SUB_FLOW");
    public static final StereotypeModel PROCESSOR = new StereotypeModel("MULE", "PROCESSOR");
}
