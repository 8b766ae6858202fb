package nrs.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * An OutputStream that encrypts or decrypts data with Blowfish in CBC mode,
 * writing the result to another stream or keeping it in memory.
 */
public class BlowfishOutputStream extends java.io.OutputStream
{
	private PaddedBufferedBlockCipher cipher;
	private KeyParameter key;
	private OutputStream output = null;
	private int totalOutputSize = 0;
	private int totalWritten = 0;
	private int outputSize = 0;
	private int chunkSize = 0;
	private byte[] outBuffer;
	private boolean finished = false;
	private ByteArrayOutputStream memoryOut = new ByteArrayOutputStream();

	/**
	 * Initialize a Blowfish CBC output stream.
	 * @param rawKey The encryption "password" key in bytes.
	 * @param encrypt True to encrypt the output, false to decrypt it.
	 */
	public BlowfishOutputStream(byte[] rawKey, boolean encrypt)
	{
		// Create a new CBC block cipher using Blowfish.
		this.cipher =
			new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new BlowfishEngine()));

		// Use the raw key as the cipher key.
		this.key = new KeyParameter(rawKey);

		// Initialize the cipher.
		this.cipher.init(encrypt, this.key);
	}

	/**
	 * Initialize a Blowfish CBC output stream.
	 * @param key The encryption "password" key.
	 * @param encrypt True to encrypt the output, false to decrypt it.
	 */
	public BlowfishOutputStream(String key, boolean encrypt)
	{
		this(key.getBytes(), encrypt);
	}

	/**
	 * Initialize a Blowfish CBC output stream that decrypts.
	 * @param key The encryption "password" key.
	 */
	public BlowfishOutputStream(String key)
	{
		this(key.getBytes(), false);
	}

	/**
	 * Intilize a blowfish output stream.
	 * @param key The encryption "password" key.
	 * @param output The output stream to write to.
	 * @param encrypt True to encrypt the output, false to decrypt it.
	 */
	public BlowfishOutputStream(String key, OutputStream output,
		boolean encrypt)
	{
		this(key.getBytes(), encrypt);
		this.setOutput(output);
	}

	/**
	 * Reset the output stream's internal variables.
	 */
	public void reset()
	{
		this.outputSize = 0;
		this.chunkSize = 0;
		this.totalWritten = 0;
		this.totalOutputSize = 0;
		this.finished = false;
		this.memoryOut = new ByteArrayOutputStream();
	}

	/**
	 * Set the output stream that the encrypted data will be written to.
	 * @param output The stream that the encrypted data will be written to.
	 */
	public void setOutput(OutputStream output)
	{
		this.output = output;
	}
	
	/**
	 * Update the cipher with the input byte array.
	 * @param input The data to write to the output stream.
	 * @throws CryptoException Thrown when there is a problem with the
	 * encryption key.
	 * @throws IOException Thrown when there is a problem writing to the
	 * output stream.
	 */
	public void update(byte[] input)
		throws CryptoException, IOException
	{
		this.outputSize = this.cipher.getOutputSize(input.length);
		this.totalOutputSize += this.outputSize;
		this.outBuffer = new byte[this.outputSize];
        this.chunkSize =
        	this.cipher.processBytes(input, 0, input.length, this.outBuffer, 0);
        this.totalWritten += this.chunkSize;
        if (this.output != null)
        {
        	this.output.write(this.outBuffer, 0, this.chunkSize);
        }
        else
        {
        	this.memoryOut.write(this.outBuffer, 0, this.chunkSize);
        }
	}

	/**
	 * Finish encryption. This is called automatically when
	 * {@link #close} is called.
	 * @throws CryptoException Thrown when there is a problem with the
	 * encryption key.
	 * @throws IOException Thrown when there is a problem writing to the
	 * output stream.
	 */	
	public void finish()
		throws CryptoException, IOException
	{
		// Has the output already been finished?
		if (this.finished)
		{
			return;
		}
		
		// Finish up the outBuffer and write its final bytes to the stream.
		// Before any write, an empty update creates the outBuffer.
		if (this.outBuffer == null)
		{
			this.update(new byte[0]);
		}
		int finalSize =
	        this.cipher.doFinal(this.outBuffer, this.chunkSize);
		this.totalWritten += finalSize;
        if (this.output != null)
        {
	        this.output.write(this.outBuffer, this.chunkSize, finalSize);
        	this.output.flush();
        	this.output.close();
        }
        else
        {
        	this.memoryOut.write(this.outBuffer, this.chunkSize, finalSize);
        }
		
		this.finished = true;
	}
	
	public synchronized byte[] encrypt(byte[] data)
		throws CryptoException, IOException
	{
		if ((data == null) || (data.length == 0))
		{
			return new byte[0];
		}

		this.reset();
		this.update(data);
		this.finish();

		return this.memoryOut.toByteArray();
	}

	public synchronized byte[] decrypt(byte[] data)
		throws CryptoException, IOException
	{
		if ((data == null) || (data.length == 0))
		{
			return new byte[0];
		}

		this.reset();
		this.update(data);
		this.finish();

		return this.memoryOut.toByteArray();
	}

	public byte[] getKeyDigest()
	{
		MD5Digest digest = new MD5Digest();
		digest.update(this.key.getKey(), 0, this.key.getKey().length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		
		return out;
	}
	
	// OutputStream implementation

	public void write(byte[] b)
		throws IOException
	{
		try
		{
			this.update(b);
		}
		catch(CryptoException cex)
		{
			throw new IOException(cex.getMessage());
		}
	}

    /** 
     * Writes len bytes from the specified byte array starting at offset off to this output stream.
     */
	public void write(byte[] b, int off, int len)
		throws IOException
	{
		try
		{
			byte[] tmpbytes = new byte[len];
			System.arraycopy(b, off, tmpbytes, 0, len);
			this.update(tmpbytes);
		}
		catch (CryptoException cex)
		{
			throw new IOException(cex.getMessage());
		}		
	}

	public void write(int b)
		throws IOException
	{
		byte[] bytes = new byte[1];
		bytes[0] = (byte) b;
		
		try
		{
			this.update(bytes);
		}
		catch (CryptoException cex)
		{
			throw new IOException(cex.getMessage());
		}
	}
	
	/**
	 * Flush the output stream. The encryption goes on: a writer flushes
	 * before it closes, and only {@link #close} finishes.
	 * @throws IOException Thrown when there is a problem writing to the
	 * output stream.
	 */
	public void flush()
		throws IOException
	{
		if (this.output != null)
		{
			this.output.flush();
		}
	}

    /**
     * Closes this output stream. This will call the {@link #finish} method
     * and then reset the sizes and the memory output.
     * @throws IOException Thrown when there is a problem writing to the output stream.
     */
	public void close()
		throws IOException
	{
		// Finish up writing stuff.
		try
		{
			this.finish();
		}
		catch (CryptoException cex)
		{
			// Wrap the CryptoException and throw an IOException.
			throw new IOException(cex.getMessage());
		}
		
		// Reset everything.
		this.outputSize = 0;
		this.chunkSize = 0;
		this.totalOutputSize = 0;
		this.totalWritten = 0;
		this.memoryOut = null;
	}


}
