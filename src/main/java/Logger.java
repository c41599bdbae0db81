/*
 * Keeps log entries in a static in-memory list, each formatted as timestamp$$action$$data, and can
 * save that list to a record store and reload it. HttpFetcher uploads the joined entries once
 * shouldUpload is true and calls clearLogs after a successful response. Limits and level are read
 * from Settings at class load, and switchToDebug raises and saves them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Logger
{
	private static Vector entries = new Vector();
	
	private static int maxSize=Settings.getInt("LogMaxSize",50);
	/**
	 * Defaults to a quarter of maxSize, which is 12 for the default of 50.
	 */
	private static int maxUploadSize=Settings.getInt("LogMaxUploadSize",maxSize/4);

	public static int LEVEL_INFO=2;
	public static int LEVEL_ERROR=1;
	public static int LEVEL_DEBUG=4;
	
	private static int level=Settings.getInt("LogLevel",LEVEL_INFO);
	
	private static long lastTime=-1;
	public static void log(String action, String data, int msgLevel)
	{
		// A message is kept when its level number is at most the current level. At INFO (2), ERROR
		// and INFO entries are kept but DEBUG ones are not. The console line below is printed at
		// every level.
		if (level>=msgLevel){
			// When the list is full, the oldest quarter is dropped at once; with maxSize 50 that
			// removes 12 entries.
			if (entries.size() == maxSize) {
				for (int i = 0 ; i < maxSize / 4 ; i++) {
					entries.removeElementAt(0);
				}
			}
			// Timestamps are kept strictly increasing
			entries.addElement(Util.formatTimestamp((lastTime=Math.max(System.currentTimeMillis(),lastTime+1))) + "$$" + action + "$$" + data);
		}
		System.out.println("Log: " + Thread.currentThread().getName() + ":" + System.currentTimeMillis()
				+ " Action:" + action
				+ " Data:" + data);
	}

	public static boolean shouldUpload() {
		return entries.size()>=maxUploadSize;
	}

	public static void clearLogs() {
		entries.removeAllElements();
		try {
			// A store that does not exist is ignored; other record store errors are reported.
			RecordStore.deleteRecordStore("OfflineLogs");
		} catch (RecordStoreNotFoundException ex) {
		} catch (RecordStoreException ex) {
			AppContext.reportError("Clearing log", ex);
		}
	}

	public static byte[] getAllLogs() {
		StringBuffer sb = new StringBuffer();
		int size = entries.size();
		for (int i = 0 ; i < size ; i++) {
			sb.append((String)entries.elementAt(i));
			sb.append("##");
		}
		
		// If UTF-8 is unsupported, the error is reported and a one-byte array is returned.
		byte[] allLogs = new byte[1];
		try {
			allLogs = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			AppContext.reportError("Get all logs", ex);
		}
		return allLogs;
	}

	public static void saveLogs() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("OfflineLogs", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int size = entries.size();
			dos.writeInt(size);
			for (int i = 0 ; i < size ; i++) {
				dos.writeUTF((String)entries.elementAt(i));
			}
			dos.flush();

			byte[] buffer = baos.toByteArray();
			// The whole list lives in record 1 as a count followed by UTF strings, and each save
			// overwrites it.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, buffer, 0, buffer.length);
			} else {
				rs.addRecord(buffer, 0, buffer.length);
			}
		} catch (Exception ex) {
			AppContext.reportError("Save all logs", ex);
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public static void loadLogs() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("OfflineLogs", true);
			if (rs.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				int size = dis.readInt();

				for (int i = 0 ; i < size ; i++) {
					// Loaded entries are appended after any entries already in memory.
					entries.addElement(dis.readUTF());
				}
			}
		} catch (Exception ex) {
			AppContext.reportError("Load all logs", ex);
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}
	
	public static void switchToDebug() {
		level=LEVEL_DEBUG;
		// Debug mode keeps at least 1000 entries and uploads with every request, since a single
		// entry then satisfies shouldUpload.
		maxSize=Math.max(maxSize, 1000);
		maxUploadSize=1;
		Settings.putInt("LogMaxSize",maxSize);
		Settings.putInt("LogMaxUploadSize",maxUploadSize);
		Settings.putInt("LogLevel",level);
		Settings.save();
	}



}
