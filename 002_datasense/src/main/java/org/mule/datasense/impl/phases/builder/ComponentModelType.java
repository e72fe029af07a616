/*
 * The two kinds a parsed component is classified as.
 */
package org.mule.datasense.impl.phases.builder;

public enum ComponentModelType {

    MESSAGE_PROCESSOR_NODE,

    MESSAGE_SOURCE_NODE

}
