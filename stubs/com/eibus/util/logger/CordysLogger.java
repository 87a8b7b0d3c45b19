// Stand-in for the platform's logger, handed on to java.util.logging.
package com.eibus.util.logger;

import java.util.logging.Logger;

public class CordysLogger
{
    private final Logger logger;

    private CordysLogger(Logger logger)
    {
        this.logger = logger;
    }

    public static CordysLogger getCordysLogger(Class<?> owner)
    {
        return new CordysLogger(Logger.getLogger(owner.getName()));
    }

    public void error(String message)
    {
        logger.severe(message);
    }

    public void debug(String message)
    {
        logger.fine(message);
    }
}
