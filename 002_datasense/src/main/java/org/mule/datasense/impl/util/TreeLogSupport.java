package org.mule.datasense.impl.util;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug logging of a tree walk: each enter indents the following lines one level, each exit
 * takes it back.
 */
public class TreeLogSupport {

    private static final Logger logger = LoggerFactory.getLogger(TreeLogSupport.class);

    private int level;

    public void enter(String name) {
        debug("> {}", name);
        level++;
    }

    public void exit(String name) {
        level = Math.max(0, level - 1);
        debug("< {}", name);
    }

    public void debug(String message, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringUtils.repeat("  ", level) + message, args);
        }
    }
}
