package com.cydavik.protocol.util;

import java.util.logging.Level;

/**
 * Logger of the protocol library, on java.util.logging:
 * debug messages are logged at FINE, full debug messages at FINEST.
 */
public class Logger
{
	private java.util.logging.Logger m_Logger;

	private Logger(java.util.logging.Logger logger)
	{
		m_Logger = logger;
	}

	public static Logger getLogger(String name)
	{
		return new Logger(java.util.logging.Logger.getLogger(name));
	}

	public void debug(String message)
	{
		m_Logger.fine(message);
	}

	public boolean isFullDebugEnabled()
	{
		return m_Logger.isLoggable(Level.FINEST);
	}

	public void full(String message)
	{
		m_Logger.finest(message);
	}
}
