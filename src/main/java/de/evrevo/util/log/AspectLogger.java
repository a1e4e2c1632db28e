package de.evrevo.util.log;

import jallavex.identity.NodeIdentifier;

import org.slf4j.LoggerFactory;

/**
 * Loggers of the optimization, one per class and node, so that the nodes' logs can be told apart.
 */
public class AspectLogger {

    public static XmrLogger getOptimizationLogger(NodeIdentifier self, Class<?> type) {
        return new XmrLogger(LoggerFactory.getLogger(type.getName() + "." + self.getName()));
    }

}
