package com.cydavik.protocol.util.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered data input stream that reads numbers in Little Endian order
 * (least significant byte first).
 */
public class LittleEndianBufferedDataInputStream extends BufferedDataInputStream
{
	public LittleEndianBufferedDataInputStream(InputStream in)
	{
		super(in);
	}

	public LittleEndianBufferedDataInputStream(InputStream in, int size)
	{
		super(in, size);
	}

	public short readShort() throws IOException
	{
		return (short) (readUnsignedByte() | (readUnsignedByte() << 8));
	}

	public int readInt() throws IOException
	{
		return readUnsignedByte() | (readUnsignedByte() << 8)
			| (readUnsignedByte() << 16) | (readUnsignedByte() << 24);
	}
}
