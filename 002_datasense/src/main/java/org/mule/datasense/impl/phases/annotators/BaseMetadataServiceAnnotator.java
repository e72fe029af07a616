package org.mule.datasense.impl.phases.annotators;

/**
 * Base for annotators backed by a metadata service. It adds nothing by itself.
 */
public class BaseMetadataServiceAnnotator extends BaseAnnotator {

}
