package com.cydavik.protocol.util.spi;

import java.io.InputStream;

/**
 * This helper class implement BufferedDataInputStream class 
 * with following modifications:
 *  - data are stored in Big Endian order (most significant byte first)
 *  - data are rc4 encoded
 */
public class BigEndianBufferedDataInputStreamRC4 
	extends BigEndianBufferedDataInputStream 
{
	private int m_KeySize;
	private int[] m_State = new int[256];
	private int x;
	private int y;
	
	private void setKey(byte[] key) {
		// Initialize the key schedule
        for (int i = 0; i < m_State.length; i++) {
            m_State[i] = i;
        }

        x = 0;
        y = 0;

        int keyIndex = 0;
        int j = 0;
        for (int i = 0; i < m_State.length; i++) {
            j = (key[keyIndex] + m_State[i] + j) & 255;
            int temp = m_State[i];
            m_State[i] = m_State[j];
            m_State[j] = temp;
            keyIndex = (keyIndex + 1) % key.length;
        }
	}
	
	public BigEndianBufferedDataInputStreamRC4(InputStream in, byte[] key) 
	{
		super(in);
		setKey(key);
	}
	
	public BigEndianBufferedDataInputStreamRC4(InputStream in, int size, byte[] key) 
	{
		super(in, size);
		setKey(key);
	}

	@Override
	protected final void postProcessBuffer(byte[] buffer, int offset, int count) {
		/*
         * Note: To turn this class into a generic encryption processor,
         * this is the only method that needs modifying. The above key
         * initialisation is generic (although it would probably be wise to
         * replace the temporary variable with a XOR swap).
         */

        while (count-- > 0) 
        {
            x = (x + 1) & 255;
            int sx = m_State[x];
            y = (y + sx) & 255;
            int sy = m_State[y];
            m_State[x] = sy;
            m_State[y] = sx;
            buffer[offset] ^= m_State[(sx + sy) & 255];
            offset++;
        }
	}
}
