/*
 * Exercises the protocol utilities on bytes built in memory: packet framing for XML parsing,
 * RC4-decrypting buffered streams in both byte orders, RLE expansion and properties lookup, so no
 * test needs a device or a network.
 */
package com.cydavik.protocol.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cydavik.protocol.util.spi.BigEndianBufferedDataInputStreamRC4;
import com.cydavik.protocol.util.spi.IntReference;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataInputStreamRC4;
import com.cydavik.protocol.util.spi.PacketXmlInputStream;
import com.cydavik.protocol.util.spi.RleDecompressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtocolLibraryTest {

    /**
     * Frames text as RSCApplication.connect does: a big-endian int of the length plus 5, the text
     * one byte per char, then the end byte, which is 0 in a well-formed packet; for "<error/>" the
     * header is 8 + 5 = 13.
     */
    private static byte[] packet(String text, int end) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(text.length() + 5);
        out.writeBytes(text);
        out.write(end);
        return bytes.toByteArray();
    }

    @Test
    void packetStreamGivesHeaderThenOnePacketAndItsRootNode() throws IOException {
        PacketXmlInputStream in = new PacketXmlInputStream(
                new ByteArrayInputStream(packet("<connected banner=\"hi\"/>", 0)));
        // The length header and the final 0 are dropped, and an XML declaration naming ISO-8859-1
        // plus two newlines is put in front of the text.
        String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n\n<connected banner=\"hi\"/>", text);
        assertEquals("connected", in.getRootNodeName());

        PacketXmlInputStream bad = new PacketXmlInputStream(new ByteArrayInputStream(packet("<error/>", 7)));
        // An end byte of 7 instead of 0 makes reading fail.
        assertThrows(IOException.class, bad::readAllBytes);
    }

    @Test
    void rc4StreamsDecryptArcfourAndReadIntsInTheirByteOrder() throws Exception {
        byte[] key = {1, 2, 3, (byte) 0xF0, (byte) 0x80};
        byte[] plain = {0x01, 0x02, 0x03, 0x04, 'd', 'a', 't', 'a', (byte) 0xFF};
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        // The JDK's ARCFOUR cipher makes the ciphertext, so each stream must decrypt from the
        // start of the standard keystream for the same key.
        byte[] encrypted = cipher.doFinal(plain);

        // a buffer of 3 bytes decrypts in several chunks
        BigEndianBufferedDataInputStreamRC4 big =
                new BigEndianBufferedDataInputStreamRC4(new ByteArrayInputStream(encrypted), 3, key);
        // With 3 bytes per chunk, readInt needs a second fill for its fourth byte; big-endian
        // order gives 0x01020304.
        assertEquals(0x01020304, big.readInt());
        byte[] rest = new byte[5];
        // readNBytes repeats read, which returns at most what is left in one chunk.
        assertEquals(5, big.readNBytes(rest, 0, 5));
        assertArrayEquals(new byte[] {'d', 'a', 't', 'a', (byte) 0xFF}, rest);
        assertEquals(-1, big.read());

        LittleEndianBufferedDataInputStreamRC4 little =
                new LittleEndianBufferedDataInputStreamRC4(new ByteArrayInputStream(encrypted), key);
        assertEquals(0x04030201, little.readInt());
        // 'd' is 0x64 and 'a' is 0x61, least significant first, giving 0x6164.
        assertEquals(0x6164, little.readShort());
    }

    @Test
    void rleExpandsLongRunsAndAFinalLiteralAndRefusesASmallDestination() {
        // 0x90 three times, a count of 200 more, once more for 256 more, and the last literal 'B'
        byte[] src = {(byte) 0x90, (byte) 0x90, (byte) 0x90, (byte) 200, (byte) 0x90, 'B'};
        byte[] dst = new byte[500];
        IntReference length = new IntReference();
        assertEquals(RleDecompressor.RLE_E_OK, RleDecompressor.decompress(src, 0, src.length, dst, 0, length));
        // 3 + 200 + 256 = 459 copies of 0x90 fill indices 0 to 458, and 'B' is byte 460.
        assertEquals(460, length.value);
        assertEquals((byte) 0x90, dst[458]);
        assertEquals('B', dst[459]);

        // The same input needs 460 bytes, so a 400-byte destination makes decompress report an
        // error.
        assertEquals(RleDecompressor.RLE_E_ERROR,
                RleDecompressor.decompress(src, 0, src.length, new byte[400], 0, length));
    }

    @Test
    void propertiesStreamComesFromClassPathOrFileElseNull(@TempDir File dir) throws IOException {
        // A leading slash is looked up on the class path, a plain path on disk, and a name found
        // in neither gives null.
        assertNotNull(Utils.getPropertiesInputStream(Utils.class,
                "/com/cydavik/serialconsole/sx/ui/resources/SCResources.properties"));
        File file = new File(dir, "settings.properties");
        Files.writeString(file.toPath(), "a=1");
        assertEquals("a=1", new String(Utils.getPropertiesInputStream(Utils.class, file.getPath()).readAllBytes()));
        assertNull(Utils.getPropertiesInputStream(Utils.class, "no-such-settings.properties"));
    }
}
