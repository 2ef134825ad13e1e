/*
 * Gives package classes one shared log4j logger.
 */
package com.norsarix.templateengine.compile;

import org.apache.log4j.Logger;

/**
 * Holds the logger of the loop tokens.
 */
class ObservableVo {

    /**
     * Named after ForNode, not this class, so its output appears under ForNode's category.
     */
    private static final Logger log = Logger.getLogger(ForNode.class);

    static Logger getLogger() {
        return log;
    }
}
