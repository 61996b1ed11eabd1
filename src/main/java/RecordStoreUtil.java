import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Utility class to aid record storage
 */
public final class RecordStoreUtil {
	
	/**
	 * Saves bytes to the record store
	 * @param bytes The bytes to save
	 * @param record The record name to store in
	 * @throws RecordStoreException 
	 */
	public static final void saveBytes (byte[] bytes, String record) throws RecordStoreException {
		
		/* Open the record store */
		RecordStore recordStore = null;
		
		/* First try and update any existing record */
		try	{
			
			recordStore = RecordStore.openRecordStore(record, true);
			recordStore.setRecord(1, bytes, 0, bytes.length);
			recordStore.closeRecordStore();
			
		} catch (InvalidRecordIDException eie) {

			/* Try the insert the new record instead */
			try	{
				
				recordStore = RecordStore.openRecordStore(record, true);
				recordStore.addRecord(bytes, 0, bytes.length);
				recordStore.closeRecordStore();
				
			} catch (RecordStoreFullException rsfe) {
				
				throw new RecordStoreException ("RecordStore full trying to save "+record+"\n\n"+ rsfe.toString());
			
			} catch (RecordStoreNotFoundException rsnofe) {
				
				throw new RecordStoreException ("RecordStore not found trying to save "+record+"\n\n"+ rsnofe.toString());
			
			} catch (RecordStoreNotOpenException rsnoe) {
				
				throw new RecordStoreException ("RecordStore not open trying to save "+record+"\n\n"+ rsnoe.toString());
			
			} finally {

				try {
				
					recordStore.closeRecordStore();
				
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
	
		} catch (RecordStoreFullException rsfe) {
			
			if (recordStore != null) recordStore.closeRecordStore();
			throw new RecordStoreException ("RecordStore full trying to update "+record+"\n\n"+ rsfe.toString());
		
		} catch (RecordStoreNotFoundException rsnofe) {
			
			throw new RecordStoreException ("RecordStore not found trying to update "+record+"\n\n"+ rsnofe.toString());
		
		} catch (RecordStoreNotOpenException rsnoe) {
	
			throw new RecordStoreException ("RecordStore not open trying to update "+record+"\n\n"+ rsnoe.toString());
		
		} catch (RecordStoreException rse) {
			
			if (recordStore != null) recordStore.closeRecordStore();
			throw rse;
		}
	}
	
	/**
	 * Writes a single integer to the record store
	 * @param iValue The integer to write
	 * @param record The record to write into
	 * @throws IOException
	 * @throws RecordStoreException
	 */
	public static final void saveInt (int iValue, String record)
		throws IOException, RecordStoreException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try	{
		
			dos.writeInt(iValue);
			saveBytes(baos.toByteArray(), record);
		
		} catch (RecordStoreException rse) {
			
			throw rse;
		
		} catch (IOException ioe) {
			
			throw ioe;
		
		}
	}
	
	/**
	 * Loads bytes from the record store
	 * @param record The record name to load from
	 * @return The array of loaded bytes
	 * @throws RecordStoreException 
	 */
	public static final byte[] loadBytes (String record) throws RecordStoreException {
		
		/* Open the record store */
		byte[] bytes = null;
		RecordStore recordStore = null;
		
		try {
			
			/* Try and load the record */
			recordStore = RecordStore.openRecordStore(record, true);
			if (recordStore.getNumRecords() > 0) {
			
				bytes = recordStore.getRecord(1);
			}
			recordStore.closeRecordStore();
		
		} catch (RecordStoreException rse) {
		
			try {
				
				if (recordStore != null) recordStore.closeRecordStore();
			
			} catch (RecordStoreException rse2) {
				
				throw rse2;
			}
	
			throw rse;
		}
		return bytes;
	}

	/**
	 * User to check and see if we have stored data
	 * @return TRUE: if it exists
	 */ 
	public static final boolean hasRecord (final String record) {
		
		/* List the existing record stores */
		String[] stores = RecordStore.listRecordStores();
		if (stores == null) return false;
		
		/* Loop and look for the named record store */
		for (int i = 0; i < stores.length; i++) {
		
			if (stores[i].equals(record) == true) {
				
				/* We got one! */
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reads an integer from the given array of bytes
	 * @param bytes The array of bytes
	 * @return The integer read, or 0 if the array is missing or too short
	 * @throws IOException
	 */
	public static final int readInt (final byte[] bytes) throws IOException {
		
		/* Check input */
		if (bytes == null) return 0;
		if (bytes.length < 4) return 0;
		
		/* Try and read the integer */
		DataInputStream in = new DataInputStream (new ByteArrayInputStream(bytes));
		try	{
		
			return in.readInt();
		
		} catch (IOException eoe) {
			
			throw eoe;
			
		}
	}
}
