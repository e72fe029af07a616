package org.mule.datasense.impl.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the implementing class a logger named after its runtime class.
 */
public interface LogSupport {

    default Logger logger() {
        return LoggerFactory.getLogger(getClass());
    }
}
