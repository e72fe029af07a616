package org.mule.datasense.impl.phases.annotators;

/**
 * Extension annotators whose component model comes from the extension models known statically,
 * without asking a metadata provider.
 */
public abstract class BaseStaticAnnotator extends BaseExtensionAnnotator {

}
