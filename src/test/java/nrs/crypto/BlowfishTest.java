package nrs.crypto;

import static org.junit.Assert.*;

import org.junit.Test;

public class BlowfishTest {

	@Test
	public void aTextEncryptedInMemoryDecryptsToItself() throws Exception {
		byte[] text = "A text of more than one block, with its last bytes padded.".getBytes("UTF-8");
		byte[] encrypted = new BlowfishOutputStream("secret", true).encrypt(text);
		assertEquals(64, encrypted.length);
		assertArrayEquals(text, new BlowfishOutputStream("secret").decrypt(encrypted));
	}
}
