/*
 * Stand-in for the J2ME RMS RecordStore, which the maker's framework supplied on Android:
 * numbered records (1-based) kept in one file per store in the directory the framework sets
 * (the app's files dir).
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RecordStore {
	/** Where the stores are kept; the framework's activity sets it when it is created. */
	public static File directory;
	private final File file;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		File file = new File(directory, "rms_" + name);
		RecordStore store = new RecordStore(file);
		if (!file.exists()) {
			if (!createIfNecessary) {
				// MIDP throws RecordStoreNotFoundException here; this stub throws the base
				// RecordStoreException.
				throw new RecordStoreException("record store not found: " + name);
			}
			store.save();
			return store;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				store.records.add(data);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return store;
	}

	public int getNumRecords() {
		return records.size();
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		return record(recordId).clone();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
		save();
		return records.size();
	}

	public void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
		record(recordId);
		records.set(recordId - 1, Arrays.copyOfRange(data, offset, offset + numBytes));
		save();
	}

	/**
	 * Does nothing here, unlike MIDP, where closing releases the store; each change is already
	 * written to the file.
	 */
	public void closeRecordStore() {
	}

	private byte[] record(int recordId) throws RecordStoreException {
		if (recordId < 1 || recordId > records.size()) {
			// MIDP throws InvalidRecordIDException; this stub uses the base class.
			throw new RecordStoreException("invalid record id: " + recordId);
		}
		return records.get(recordId - 1);
	}

	private void save() throws RecordStoreException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(records.size());
			for (byte[] data : records) {
				out.writeInt(data.length);
				out.write(data);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
