/*
 * Checked exception that carries a message and an underlying cause.
 */
package com.cydavik.protocol.util;

public class NoSuitableAddressException extends Exception
{
	public NoSuitableAddressException(
		String message, 
		Throwable cause)
	{
		super(message, cause);
	}
}
