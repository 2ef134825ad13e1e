/*
 * Turns a token and some data into an aliased string: the URL-safe Base64 token alias, a slash,
 * then the URL-safe Base64 AES wrap of a record. That record holds a random byte, both times, the
 * current clock and the data. Buffers built here are wiped afterwards.
 */
package com.norsarix.envelope;

import com.norsarix.sec.CryptoUtils;
import com.norsarix.sec.SecureByteArrayOutputStream;
import com.norsarix.sec.token.Token;
import com.norsarix.util.Base64Util;
import com.norsarix.util.FileUtils;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UniqueId;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
	Encodes aliased tokens.
*/
public class TokenEncoder
	{
	private static final Random random = CryptoUtils.getPRNG();
	/**
		Gets the token limit.
	*/
	public static int getLimit()
		{
		return 1200;
		}
	/**
		Tokenizes the specified data.
		@param data  the data to encrypt; a new unique id is used if null.
				Passed data will not be wiped.
	*/
	public static String buildAliasedToken(Token token,
		byte[] data, int time, int timeDiff)
		{
		String ret = null;
		byte[] gen = null;
		// A generated id is wiped at the end; data passed in is left as is.
		if (data == null)
			data = gen = UniqueId.newIdBytes();
		byte[] buf = null;
		ByteArrayOutputStream bos = null;
		try
			{
			// 17 bytes of fixed fields: one random byte, two ints (4 bytes each) and one long (8
			// bytes), followed by the data.
			bos = new SecureByteArrayOutputStream(17 + data.length);
			DataOutputStream dos = new DataOutputStream(bos);
			synchronized (TokenEncoder.random)
				{
				// The shift makes the byte even, so it is always between 0 and 254.
				dos.write(TokenEncoder.random.nextInt(128) << 1);
				}
			dos.writeInt(time);
			dos.writeInt(timeDiff);
			dos.writeLong(System.currentTimeMillis());
			dos.write(data, 0, data.length);
			buf = bos.toByteArray();
			ret = new StringBuffer()
				.append(StringConversion.URLSafeEncodeBase64(token.getTokenAlias()))
				.append('/')
				.append(StringConversion.URLSafeEncodeBase64(
				CryptoUtils.wrap(token, "AES", buf)))
				.toString();
			}
		catch (IOException e)
			{
			// the result stays null
			}
		finally
			{
			// The plain record and any generated id are wiped on success and on failure alike.
			Base64Util.wipe(buf);
			Base64Util.wipe(gen);
			FileUtils.closeQuietly(bos);
			}
		return ret;
		}
	}
