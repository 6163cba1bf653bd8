package com.cydavik.protocol.util.spi;

/**
 * An int passed by reference, such as an output parameter.
 */
public class IntReference
{
	public int value;
}
