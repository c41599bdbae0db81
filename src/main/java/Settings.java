/*
 * Keeps string settings in a static Hashtable and persists them as record 1 of the "Settings"
 * record store. The record holds an int count, then a UTF key and a UTF value for each entry. Load
 * and save report failures through AppContext.reportError and always close the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings
{
	private static Hashtable values;
	
	static
	{
		Settings.values = new Hashtable();
	}

	
	public static void load()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("Settings", true);
			// An empty store means a first run, so the table stays empty.
			if(rs.getNumRecords() > 0)
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				int count = dis.readInt();
				for(int i=0; i<count; i++)
					Settings.values.put(dis.readUTF(), dis.readUTF());
			}
		}
		catch(Exception ex)
		{
			AppContext.reportError("Load settings", ex);
		}
		finally
		{
			if(rs != null)
				try
			{
				rs.closeRecordStore();
			}
			catch(RecordStoreException ex)
			{
			}
		}
	}
	
	public static void save()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("Settings", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream stream;
			stream = new DataOutputStream(bos);
			stream.writeInt(Settings.values.size());
			Enumeration keys = Settings.values.keys();
			Enumeration values = Settings.values.elements();
			// Writes each pair by advancing the key and value enumerations together.
			while(keys.hasMoreElements())
			{
				stream.writeUTF(keys.nextElement().toString());
				stream.writeUTF(values.nextElement().toString());
			}
			stream.flush();
			byte[] ba = bos.toByteArray();
			// Record 1 is replaced once it exists; otherwise it is created.
			if(rs.getNumRecords() > 0)
				rs.setRecord(1, ba, 0, ba.length);
			else
				rs.addRecord(ba, 0, ba.length);
		}
		catch(Exception ex)
		{
			AppContext.reportError("Save settings", ex);
		}
		finally
		{
			if(rs != null)
				try
			{
				rs.closeRecordStore();
			}
			catch(RecordStoreException ex)
			{
			}
		}
	}
	
	public static void put(String key, String value)
	{
		Settings.values.put(key, value);
	}
	
	public static String getString(String key, String def)
	{
		// Lookup order: the stored value, then the application property of the same name, then
		// def.
		String ret = (String)Settings.values.get(key);
		if(ret == null)
		{
			ret = AppContext.getAppProperty(key);
			if(ret == null)
				ret = def;
		}
		return ret;
	}
	
	public static int getInt(String key, int def)
	{
		return Integer.parseInt(getString(key, def + ""));
	}
	
	public static void putInt(String key, int value)
	{
		put(key, value + "");
	}
	
	/**
	 * Flattens an array into indexed keys; for key "x" and two strings it writes x_count=2, x_0
	 * and x_1.
	 */
	public static void putStrings(String key, String[] bs)
	{
		Settings.putInt(key + "_count", bs.length);
		for(int i=0; i<bs.length; i++)
			Settings.put(key + "_" + i, bs[i]);
	}
	
	public static String[] getStrings(String key)
	{
		int count = Settings.getInt(key + "_count", 0);
		String[] bs = new String[count];
		for(int i=0; i<count; i++)
			bs[i] = Settings.getString(key + "_" + i, null);
		return bs;
	}
}
