/*
 * Turns a save record into bytes and back with Java object streams; both helpers give null instead
 * of throwing, so a missing or unreadable save reads as null.
 */
package jp.ne.belvalor.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base of a game's save record: the record is turned into bytes and back with Java serialization.
 */
public class SaveDatas implements Serializable
{
	private static final long serialVersionUID = 1L;

	// バイト列からオブジェクトを生成 (null か読めないときは null)
	protected static Object CreateClass(byte[] data)
	{
		if (data == null) return null;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			// readObject builds whatever class the bytes name; callers cast the result.
			Object obj = in.readObject();
			in.close();
			return obj;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// オブジェクトをバイト列に変換 (書けないときは null)
	protected static byte[] GetBytes(Object obj)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			return bytes.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
