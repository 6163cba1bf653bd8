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
		int mode = -1;
		int check = -2;
		int cnt;
		int srlIdx = dstIdx;

		while (srcLen-- > 0)
		{
			b = src[srcIdx++] & 0xFF;

			if (dstIdx < 0 || dstIdx >= dst.length)
			{
				return RLE_E_ERROR;
			}
			dst[dstIdx++] = (byte) b;
			if (check == mode && b == mode)
			{
				// the same byte twice in a row: a run length follows
				if (srcLen-- == 0)
				{
					break;
				}

				cnt = src[srcIdx++] & 0xFF;

				// each further repetition of the run byte adds 256 to the count
				while (srcLen-- > 0 && (b = src[srcIdx++] & 0xFF) == mode)
				{
					cnt += 0x100;
				}

				if (cnt > 0 && cnt > dst.length - dstIdx)
				{
					return RLE_E_ERROR;
				}

				// duplicate mode again
				while (cnt-- > 0)
				{
					dst[dstIdx++] = (byte) mode;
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

			check = mode;
			mode = b;
		}

		// output real length
		dstLen.value = dstIdx - srlIdx;
		return RLE_E_OK;
	}
}
