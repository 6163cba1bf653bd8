/*
 * Turns a stream of length-prefixed binary packets into a series of XML documents, one per packet,
 * that are read byte by byte. A small state machine in read() first returns a generated XML
 * declaration, then reads a four-byte size from the DataInputStream, passes the packet's data
 * bytes through, checks the closing 0 byte and then returns -1 until nextPacket() resets it. While
 * passing data through, it records the first element name for getRootNodeName(). The bulk read
 * overloads are built on the single-byte read(), and setEncoding() rebuilds the header that every
 * packet starts with.
 */
package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This InputStream class allows reading one packet at time from the DataInputStream.
 * An XML header is returned before the contents of each packet.
 * \code
 *    // recv one packet directly from the DataInputStream
 *    // (the underlaying stream can be shared with others but the whole packet
 *    //  has to be read from the DataInputStream)
 *    PacketXmlInputStream pxin = new PacketXmlInputStream( new DataInputStream( socket.getInputStream() ) );
 *    int ch;
 *    while (pxin.available()>0) {
 *      while ((ch = pxin.read()) >= 0) sbXmlDebug.append((char)ch);
 *      pxin.nextPacket();
 *    }
 * \endcode
 *
 */
public class PacketXmlInputStream extends InputStream {

    private static final Logger log = Logger.getLogger(PacketXmlInputStream.class.getName());

    protected static final String XML_VERSION = "1.0";
    protected static final String XML_ENCODING = "ISO-8859-1";

    protected static final int STATE_BEGIN = 0;
    protected static final int STATE_HEADER = 1;
    protected static final int STATE_PACKET = 2;
    /**
     * STATE_EOF ends one packet, not the underlying stream; nextPacket() moves it back to
     * STATE_BEGIN.
     */
    protected static final int STATE_EOF = 4;

    protected DataInputStream m_DataIn = null;
    /**
     * Used three ways: as the index of the next header character in STATE_HEADER, as -1 while the
     * packet size is still to be read, and as the count of data bytes still due in STATE_PACKET.
     */
    protected int m_PacketSize = -1;
    protected int m_State = STATE_BEGIN;
    protected String m_Encoding = XML_ENCODING;
    protected String m_Header = null;      // XML header
    protected String m_RootNodeName = null;
    /**
     * Collects the root element name once a '<' has been seen; it stays null until then.
     */
    protected StringBuffer m_RootNodeNameAccu = null;

    // \code
    //     PacketXmlInputStream pxin = new PacketXmlInputStream(din);
    // \endcode
    public PacketXmlInputStream(InputStream in)
    {
        this(new DataInputStream(in));
    }
    public PacketXmlInputStream(DataInputStream in)
    {
        m_DataIn = in;
        m_State = STATE_BEGIN;
        m_Header = new StringBuffer()
            .append("<?xml version=\"")
            .append(XML_VERSION)
            .append("\" encoding=\"")
            .append(m_Encoding)
            .append("\"?>\n\n")
            .toString();
    }

    public String toString()
    {
        return new StringBuffer()
            .append("PacketXmlInputStream(DataIn=")
            .append(m_DataIn.toString())
            .append(')')
            .toString();
    }
    /**
     * Rebuilds the header from the new encoding. Because m_PacketSize indexes into the header,
     * calling this while a header is being returned carries on at the same position in the new
     * string.
     */
    public void setEncoding(String encoding)
    {
        m_Encoding = encoding;
        m_Header = new StringBuffer()
            .append("<?xml version=\"")
            .append(XML_VERSION)
            .append("\" encoding=\"")
            .append(m_Encoding)
            .append("\"?>\n\n")
            .toString();
    }
    public String getEncoding()
    {
        return m_Encoding;
    }
    public String getRootNodeName()
    {
        return m_RootNodeName;
    }
    /**
     * Takes effect only after the current packet has been read to its end. In any other state the
     * call is ignored, so a half-read packet cannot be skipped this way.
     */
    public void nextPacket()
    {
        if (m_State == STATE_EOF)
        {
            m_State = STATE_BEGIN;
            m_RootNodeName = null;
            m_RootNodeNameAccu = null;
        }
    }

    // from InputStream class

    public boolean markSupported() { return false; }
    /**
     * Returns 1 rather than a byte count. It only tells whether the current packet still has
     * something to return, which the loop in the class example relies on.
     */
    public int available() throws IOException
    {
        if (m_State == STATE_EOF)
            return 0;
        else
            return 1;
    }
    public int read() throws IOException
    {
        int b;

        // Each state change calls read() again, so the caller always gets either a byte or -1 and
        // never a placeholder for the transition.
        switch (m_State)
        {
            case STATE_BEGIN:
                // initialize
                m_PacketSize = 0;
                m_State = STATE_HEADER;
                log.debug("{BEGIN}");
                return read();
            case STATE_HEADER:
                // Feed the header
                if (m_PacketSize == m_Header.length())
                {
                    // Continue reading contents of the stream while there is a
                    // packet
                    m_PacketSize = -1;
                    m_State = STATE_PACKET;
                    log.debug("{PACKET}");
                    return read();
                }
                else
                {
                    if (log.isFullDebugEnabled())
                    {
                        log.full(new StringBuffer()
                            .append('{')
                            .append(m_Header.charAt(m_PacketSize))
                            .append('}')
                            .toString());
                    }
                    return m_Header.charAt(m_PacketSize++);
                }
            case STATE_PACKET:
                if (m_PacketSize < 0)
                {
                    // readInt takes four bytes, most significant first. The size is reduced by
                    // five and the remainder counts data bytes, after which one 0 byte must
                    // follow. For example, a size of 12 gives 7 data bytes and then the 0, while
                    // any size below 5 is rejected.
                    m_PacketSize = m_DataIn.readInt();
                    log.debug(new StringBuffer()
                        .append("{PACKET-size=")
                        .append(m_PacketSize)
                        .append("-5}")
                        .toString());
                    m_PacketSize -= 5;
                    if (m_PacketSize < 0)
                    {
                        throw new IOException(new StringBuffer()
                            .append("PacketXmlInputStream: Invalid packet size=")
                            .append(Integer.toString(m_PacketSize))
                            .toString());
                    }
                    return read();
                }
                else if (m_PacketSize == 0)
                {
                    log.debug("{PACKET-wait_for_'0'}");
                    // Consumes the terminator; any other value, including -1 at end of stream, is
                    // an error.
                    if (m_DataIn.read() != 0)
                        throw new IOException("PacketXmlInputStream: Invalid end of Packet!");
                    m_State = STATE_EOF;
                    return read();
                }
                else
                {
                    b = m_DataIn.read();

                    // detect xml root node ..............................
                    if ((b > 0) && (m_RootNodeName == null))
                    {
                        // The first '<' opens the accumulator. The next non-space character must
                        // be a letter, otherwise the name becomes "<Not a XML>", so "<?xml" gives
                        // that value. "<Msg id=" yields "Msg" once the space ends the run of
                        // letters and digits. Bytes of 0 and -1 are ignored here.
                        if (m_RootNodeNameAccu == null)
                        {
                            // '<'
                            if (b == 0x3c)
                                m_RootNodeNameAccu = new StringBuffer();
                        }
                        else 
                        {
                            if (m_RootNodeNameAccu.length() == 0)
                            {
                                if (!Character.isWhitespace((char)b))
                                {
                                    if (Character.isLetter((char)b))
                                        m_RootNodeNameAccu.append((char)b);
                                    else
                                        m_RootNodeName = "<Not a XML>";
                                }
                            }
                            else
                            {
                                if (Character.isLetterOrDigit((char)b))
                                    m_RootNodeNameAccu.append((char)b);
                                else
                                    m_RootNodeName = m_RootNodeNameAccu.toString();
                            }
                        }
                    }

                    if (log.isFullDebugEnabled())
                    {
                        log.full(new StringBuffer()
                            .append('{')
                            .append((char)b)
                            .append('}')
                            .toString());
                    }

                    // In this case the 0 byte is not returned and no separate terminator byte is
                    // read.
                    if ((b == 0) && (m_PacketSize == 1))
                    {
                        // a 0 byte in place of the last data byte ends the packet
                        log.debug("{PECKET-EOF-BUG_fixed}");
                        m_State = STATE_EOF;
                        return read();
                    }

                    m_PacketSize--;
                    return b;
                }
            case STATE_EOF:
                log.debug("{PECKET-EOF}");
                return -1;
        }

        // Reached only if m_State holds a value other than the four states.
        return -1;
    }
    public int read(byte b[]) throws IOException
    {
        return read(b, 0, b.length);
    }
    public int read(byte b[], int off, int len) throws IOException
    {
        int i;
        int ch;

        // Once the packet has ended, this returns -1 straight away without calling read().
        if (m_State == STATE_EOF)
            return -1;

        i = 0;
        // Zero bytes from read() are dropped rather than stored, but they still use up len. So
        // fewer than len bytes may come back before the packet ends, and 0 is returned if the
        // packet ends before any byte is stored.
        while (len-- > 0)
        {
            ch = read();
            if (ch < 0)
            {
                // End of the stream
                return i;
            }
            else if (ch > 0)
                b[off + (i++)] = (byte) ch;
        }

        return i;
    }
}
