package com.cydavik.protocol.util.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered data input stream that reads numbers in Big Endian order
 * (most significant byte first).
 */
public class BigEndianBufferedDataInputStream extends BufferedDataInputStream
{
	public BigEndianBufferedDataInputStream(InputStream in)
	{
		super(in);
	}

	public BigEndianBufferedDataInputStream(InputStream in, int size)
	{
		super(in, size);
	}

	public short readShort() throws IOException
	{
		return (short) ((readUnsignedByte() << 8) | readUnsignedByte());
	}

	public int readInt() throws IOException
	{
		return (readUnsignedByte() << 24) | (readUnsignedByte() << 16)
			| (readUnsignedByte() << 8) | readUnsignedByte();
	}
}
