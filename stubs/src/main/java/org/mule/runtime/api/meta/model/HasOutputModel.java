/*
 * Stand-in for the host runtime's model of a component that produces a message.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model;

public interface HasOutputModel {

    /**
     * @return the payload's model
     */
    OutputModel getOutput();

    OutputModel getOutputAttributes();
}
