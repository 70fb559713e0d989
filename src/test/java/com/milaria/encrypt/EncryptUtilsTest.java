/*
 * JUnit tests that pin down the encryption and file helpers in this package. They compare Base64
 * with the JDK codec and round-trip DES, AES, BluEncryptUtils and RSA. They also cover file
 * encryption, copying, deleting, splitting and merging, and charset detection with text reading
 * and writing. Random data comes from fixed seeds and files live in a TemporaryFolder, so runs
 * repeat exactly.
 */
package com.milaria.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.milaria.encrypt.charset.CharSetUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class EncryptUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String TEXT = "不动产登记 hello word!";

    @Test
    public void base64MatchesStandardAndSkipsWhitespace() throws Exception {
        byte[] bytes = new byte[256];
        new Random(7).nextBytes(bytes);
        for (int n = 0; n <= 5; n++) {
            // The lengths are 0, 251, 2, 253, 4 and 255, so each remainder mod 3, and with it each
            // padding case, appears with both short and long input.
            byte[] part = Arrays.copyOf(bytes, n + 250 * (n % 2));
            String encoded = new BASE64Encoder().encode(part);
            assertEquals(java.util.Base64.getEncoder().encodeToString(part), encoded);
            // Inserts CR, LF and a space after the fourth character to prove the decoder skips
            // them. Encodings of four characters or fewer, as for lengths 0 and 2, stay unwrapped.
            String wrapped = encoded.length() > 4 ? encoded.substring(0, 4) + "\r\n " + encoded.substring(4) : encoded;
            assertArrayEquals(part, new BASE64Decoder().decodeBuffer(wrapped));
        }
    }

    @Test
    public void symmetricCiphersRoundTripWithAnyGeneratedKey() {
        String key = DesUtils.generateKey();
        assertNotEquals(key, DesUtils.generateKey());
        assertEquals(TEXT, DesUtils.decode(key, DesUtils.encode(key, TEXT)));
        assertEquals(TEXT, DesUtils.decrypt(key, DesUtils.encrypt(key, TEXT)));
        assertEquals(TEXT, AesUtils.decrypt(key, AesUtils.encrypt(key, TEXT)));
        // A wrong key must not restore the text; the test requires only a different result, not an
        // exception.
        assertNotEquals(TEXT, AesUtils.decrypt("other", AesUtils.encrypt(key, TEXT)));
        String xor = BluEncryptUtils.encrypt(TEXT);
        assertNotEquals(TEXT, xor);
        assertEquals(TEXT, BluEncryptUtils.decrypt(xor));
    }

    @Test
    public void rsaRoundTripsLongTextInBothDirections() {
        BluRsa rsa = RSAUtils.genKeyPair();
        StringBuilder longText = new StringBuilder();
        // Thirty copies come to several hundred bytes, well past the 256 bytes of one 2048-bit RSA
        // block, so both round trips pass only if the helpers handle input longer than one block.
        for (int i = 0; i < 30; i++) {
            longText.append(TEXT);
        }
        String data = longText.toString();
        assertEquals(data, RSAUtils.decryptByPrivateKey(RSAUtils.encryptByPublicKey(data, rsa.getPublicKey()), rsa.getPrivateKey()));
        assertEquals(data, RSAUtils.decryptByPublicKey(RSAUtils.encryptByPrivateKey(data, rsa.getPrivateKey()), rsa.getPublicKey()));
    }

    @Test
    public void rsaKeyPairIs2048Bits() throws Exception {
        // The public key comes back as Base64 of an X.509 encoding, which the JDK RSA KeyFactory
        // parses.
        byte[] publicKey = new BASE64Decoder().decodeBuffer(RSAUtils.genKeyPair().getPublicKey());
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        assertEquals(2048, key.getModulus().bitLength());
    }

    @Test
    public void fileCryptsRestoreTheFileAndCopyKeepsExistingTarget() throws Exception {
        byte[] content = new byte[10000];
        new Random(3).nextBytes(content);
        File in = tmp.newFile("logo.jpg");
        Files.write(in.toPath(), content);
        File enc = new File(tmp.getRoot(), "a.txt");
        File dec = new File(tmp.getRoot(), "b.jpg");
        assertTrue(FileUtils.encryptFile("k", in, enc));
        assertTrue(FileUtils.decryptFile("k", enc, dec));
        assertArrayEquals(content, Files.readAllBytes(dec.toPath()));
        // Running EncOrDecFile twice with the same number restores the content, so the operation
        // is its own inverse.
        FileUtils.EncOrDecFile(in, enc, 5);
        assertFalse(Arrays.equals(content, Files.readAllBytes(enc.toPath())));
        FileUtils.EncOrDecFile(enc, dec, 5);
        assertArrayEquals(content, Files.readAllBytes(dec.toPath()));

        File other = tmp.newFile("e.jpg");
        // Without overwrite, copying onto an existing file returns false and leaves the file
        // empty; with overwrite the file is replaced.
        assertFalse(FileUtils.copyFile(in.getPath(), other.getPath(), false));
        assertEquals(0, other.length());
        assertTrue(FileUtils.copyFile(in.getPath(), other.getPath(), true));
        assertArrayEquals(content, Files.readAllBytes(other.toPath()));

        tmp.newFolder("d", "e");
        tmp.newFile("d/e/x.txt");
        // The folder still holds a subfolder and a file, so the deletion has to be recursive.
        FileUtils.deleteFileOrDirs(new File(tmp.getRoot(), "d"));
        assertFalse(new File(tmp.getRoot(), "d").exists());
    }

    @Test
    public void splitWritesOrderedPartsBesideTheFileAndMergeRestoresIt() throws Exception {
        byte[] content = new byte[10 * 1000 + 7];
        new Random(5).nextBytes(content);
        File file = tmp.newFile("uimaker.rar");
        Files.write(file.toPath(), content);
        List<String> parts = FileUtils.splitFileBySize(file, 1000);
        // 10007 bytes cut into 1000-byte parts gives ten full parts and an eleventh part of 7
        // bytes.
        assertEquals(11, parts.size());
        // Parts sit beside the source file and are named with a two-digit index that starts at 01.
        assertEquals(new File(tmp.getRoot(), "uimaker.rar.01.part").getPath(), parts.get(0));
        assertEquals(new File(tmp.getRoot(), "uimaker.rar.11.part").getPath(), parts.get(10));
        assertEquals(7, new File(parts.get(10)).length());
        String merged = new File(tmp.getRoot(), "testa.rar").getPath();
        assertTrue(FileUtils.mergePartFiles(tmp.getRoot().getPath(), ".part", 1000, merged));
        assertArrayEquals(content, Files.readAllBytes(new File(merged).toPath()));
    }

    @Test
    public void charsetFollowsBomThenUtf8ElseGbkAndTextIoUsesIt() throws Exception {
        String path = tmp.newFile("blu.txt").getPath();
        Files.write(new File(path).toPath(), "你好\n世界".getBytes(Charset.forName("GBK")));
        // GBK bytes that are not valid UTF-8 are detected as GBK; plain UTF-8 without a byte order
        // mark is recognised as well.
        assertEquals("GBK", CharSetUtils.getFileCharset(path));
        assertEquals("你好\n世界", FileUtils.readTxt(path, "GBK"));
        Files.write(new File(path).toPath(), "你好".getBytes("UTF-8"));
        assertEquals("UTF-8", CharSetUtils.getFileCharset(path));
        Files.write(new File(path).toPath(), new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a'});
        assertEquals("UTF-8", CharSetUtils.getFileCharset(path));
        // The byte order mark is dropped when the text is read.
        assertEquals("a", FileUtils.readTxt(path, "UTF-8"));
        Files.write(new File(path).toPath(), new byte[]{(byte) 0xFF, (byte) 0xFE, 'a', 0});
        assertEquals("UTF-16LE", CharSetUtils.getFileCharset(path));
        Files.write(new File(path).toPath(), new byte[]{(byte) 0xFE, (byte) 0xFF, 0, 'a'});
        assertEquals("UTF-16BE", CharSetUtils.getFileCharset(path));

        FileUtils.writeTxt("第一行\n第二行", path, "GBK");
        FileUtils.appendTxt("\n第三行", path, "GBK");
        // The file is still GBK after writing and appending, so both helpers encode with the
        // charset they are given.
        assertEquals("GBK", CharSetUtils.getFileCharset(path));
        assertEquals(Arrays.asList("第一行", "第二行", "第三行"), FileUtils.readTxtAsLines(path, "GBK"));
    }
}
