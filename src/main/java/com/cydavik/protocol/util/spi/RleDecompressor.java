package com.cydavik.protocol.util.spi;

public class RleDecompressor
{
	public  static final int RLE_E_OK = 0;
	public  static final int RLE_E_ERROR = -1;
	
	private RleDecompressor()
	{
	}
	
	/**
	 * 
	 * @param src 	- compressed data
	 * @param srcIdx - index to the first byte of the data in the source buffer
	 * @param srcLen - length of the compressed data
	 * @param dst 	- output buffer, it has to be large enough
	 * @param dstIdx - index to the dst buffer, where to write decompressed data
	 * @param dstLen - length of decompressed data
	 * @return RLE_E_OK, or RLE_E_ERROR if the decompressed data do not fit into dst
	 */
	public static final int decompress(
		byte[] src,
		int srcIdx,
		int srcLen,
		byte[] dst,
		int dstIdx,
		IntReference dstLen
		)
	{
		int b;
		int last = -1;
		int beforeLast = -2;
		int cnt;
		int dstStartIdx = dstIdx;

		while (srcLen-- > 0)
		{
			b = src[srcIdx++] & 0xFF;

			if (dstIdx < 0 || dstIdx >= dst.length)
			{
				return RLE_E_ERROR;
			}
			dst[dstIdx++] = (byte) b;
			if (beforeLast == last && b == last)
			{
				// the same byte twice in a row: a run length follows
				if (srcLen-- == 0)
				{
					break;
				}

				cnt = src[srcIdx++] & 0xFF;

				// each further repetition of the run byte adds 256 to the count
				while (srcLen-- > 0 && (b = src[srcIdx++] & 0xFF) == last)
				{
					cnt += 0x100;
				}

				if (cnt > 0 && cnt > dst.length - dstIdx)
				{
					return RLE_E_ERROR;
				}

				// duplicate the last byte again
				while (cnt-- > 0)
				{
					dst[dstIdx++] = (byte) last;
				}

				if (srcLen < 0)
				{
					break;
				}

				if (dstIdx >= dst.length)
				{
					return RLE_E_ERROR;
				}
				dst[dstIdx++] = (byte) b;
			}

			beforeLast = last;
			last = b;
		}

		// output real length
		dstLen.value = dstIdx - dstStartIdx;
		return RLE_E_OK;
	}
}
