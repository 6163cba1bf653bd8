package com.cydavik.protocol.util.spi;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered input stream. Every chunk read from the underlying stream is handed to
 * {@link #postProcessBuffer(byte[], int, int)} before it is read out of the buffer.
 */
public abstract class BufferedDataInputStream extends InputStream
{
	protected InputStream m_In;
	protected byte[] m_Buffer;
	protected int m_Count = 0;
	protected int m_Position = 0;

	protected BufferedDataInputStream(InputStream in)
	{
		this(in, 8192);
	}

	protected BufferedDataInputStream(InputStream in, int size)
	{
		m_In = in;
		m_Buffer = new byte[size];
	}

	/**
	 * Processes a chunk just read from the underlying stream, in place.
	 * @param buffer - the buffer holding the chunk
	 * @param offset - index of the chunk's first byte
	 * @param count - length of the chunk
	 */
	protected void postProcessBuffer(byte[] buffer, int offset, int count)
	{
	}

	/**
	 * Reads the next chunk when the buffer is empty.
	 * @return <b>false</b> at the end of the underlying stream
	 */
	private boolean fill() throws IOException
	{
		if (m_Position < m_Count)
			return true;
		int count = m_In.read(m_Buffer, 0, m_Buffer.length);
		if (count <= 0)
			return false;
		postProcessBuffer(m_Buffer, 0, count);
		m_Position = 0;
		m_Count = count;
		return true;
	}

	public int read() throws IOException
	{
		return fill() ? m_Buffer[m_Position++] & 0xFF : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		int count = Math.min(len, m_Count - m_Position);
		System.arraycopy(m_Buffer, m_Position, b, off, count);
		m_Position += count;
		return count;
	}

	public void close() throws IOException
	{
		m_In.close();
	}

	/**
	 * @return the next byte, 0 to 255
	 * @throws EOFException at the end of the stream
	 */
	protected int readUnsignedByte() throws IOException
	{
		int b = read();
		if (b < 0)
			throw new EOFException();
		return b;
	}
}
