package org.mule.datasense.impl.phases.annotators;

/**
 * Base class of the annotators. Every node kind is left untouched unless overridden.
 */
public abstract class BaseAnnotator implements Annotator {

}
