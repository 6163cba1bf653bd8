package com.cydavik.protocol;

import java.io.IOException;

/**
 * An error that the device reported with a protocol error code.
 */
public class ProtocolException extends IOException
{
	private int m_ProtocolErrorCode;

	public ProtocolException(int code, String message)
	{
		super(message);
		m_ProtocolErrorCode = code;
	}

	public int getProtocolErrorCode()
	{
		return m_ProtocolErrorCode;
	}
}
