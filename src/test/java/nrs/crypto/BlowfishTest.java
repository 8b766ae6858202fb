/*
 * Checks that BlowfishOutputStream decrypts what it encrypted, both in memory and when closed with
 * nothing written.
 */
package nrs.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BlowfishTest {

	@Test
	public void aTextEncryptedInMemoryDecryptsToItself() throws Exception {
		byte[] text = "A text of more than one block, with its last bytes padded.".getBytes("UTF-8");
		byte[] encrypted = new BlowfishOutputStream("secret", true).encrypt(text);
		// The text is 58 bytes, padded to eight 8-byte blocks, 64 bytes.
		assertEquals(64, encrypted.length);
		assertArrayEquals(text, new BlowfishOutputStream("secret").decrypt(encrypted));
	}

	@Test
	public void aStreamClosedBeforeAnyWriteOrWithNoOutputFinishes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new BlowfishOutputStream("secret", out, true).close();
		// Closing with nothing written still writes one 8-byte block, which decrypts to no bytes.
		assertEquals(8, out.size());
		assertArrayEquals(new byte[0], new BlowfishOutputStream("secret").decrypt(out.toByteArray()));
		BlowfishOutputStream inMemory = new BlowfishOutputStream("secret", true);
		// A stream with no output stream must close without failing after a write.
		inMemory.write("text".getBytes("UTF-8"));
		inMemory.close();
	}
}
