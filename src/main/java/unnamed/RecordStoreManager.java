/*
 * Saves and loads game data as fixed-size groups of records in one RMS record store, one group per
 * slot selected by the static slotIndex. The constructor fills an empty store with placeholder
 * records, so later calls can use setRecord and getRecord on IDs that already exist. Each read or
 * write maps a position inside the current slot to the record ID slotIndex * totalRecords +
 * position.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreManager
{
    /**
     * Every method opens this store, creating it if needed, and closes it before returning, so no
     * handle stays open between calls.
     */
    private String storeName = "rms_ymws";
    private RecordStore store;
    
    public static byte slotIndex = 0;
    public static byte slotCount = 0;
    
    public static byte slotSize = 60;
    /**
     * Computed once at class load as 9 + 60 = 69. Assigning slotSize later does not change it. It
     * is both the number of records per slot and the length of the array readRecords returns.
     */
    public static int totalRecords = 9 + RecordStoreManager.slotSize;
    
    public static byte typeNone = 0;
    public static byte typeOne = 1;
    public static byte typeTwo = 2;
    public static byte typeThree = 3;
    public static byte typeFour = 4;
    public static byte typeFive = 5;
    public static byte typeSix = 6;
    public static byte typeNine = 9;
    
    public static byte flagNone = 0;
    public static byte flagOne = 1;
    public static byte flagTwo = 2;
    
    public RecordStoreManager()
    {
        // One-byte placeholder content for each new record.
        byte[] bytes = {0};
        
        initStore(bytes);
    }
    
    // Fills an empty store with placeholder records for every slot
    private void initStore(byte[] bytes)
    {
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            
            // Only an empty store is filled. Raising slotCount after the first run adds no
            // records, and writes to the new slots then fail.
            if (store.getNumRecords() <= 0)
            {
                // The bound is inclusive, so slotCount 0 still creates one slot of 69 records,
                // with IDs 1 to 69.
                for (int j = 0; j <= RecordStoreManager.slotCount; j++)
                {
                    for (int i = 0; i < totalRecords; i++)
                    {
                        store.addRecord(bytes, 0, bytes.length);
                    }
                }
            }
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        finally 
        {
            try
            {
                store.closeRecordStore();
            }
            
            catch(Exception e)
            {
            }
        }
    }
    
    /**
     * Returns false when the record could not be written.
     */
    public final boolean writeRecord(int index, byte[] bytes)
    {
        try 
        {
            store = RecordStore.openRecordStore(storeName, true);
            
            // RMS record IDs start at 1, so index must be at least 1; the slot offset is slotIndex
            // * totalRecords, the records each slot holds.
            store.setRecord(RecordStoreManager.slotIndex * RecordStoreManager.totalRecords + index, bytes, 0, bytes.length);
            // The finally block closes the store after this value is chosen. A failure to close is
            // only printed and does not change the result.
            return true;
        }  
            
        catch (Exception e) 
        {
            e.printStackTrace();
            return false;
        }
        
        finally 
        {
            try 
            {
                store.closeRecordStore();
            }  
            
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        } 
    }
    
    /**
     * Returns false when a record could not be written, so the save is not reported as done.
     */
    public final boolean writeRecords(byte[][] bytes)
    {
        try 
        {
            store = RecordStore.openRecordStore(storeName, true);
            
            for (int i = 0; i < bytes.length; i++)
            {
                // Entry i goes to record i + 1 of the slot, so with slotIndex 1 entry 0 lands on
                // ID 70. More than totalRecords entries spill into the next slot's records.
                // Entries written before a failure stay written.
                store.setRecord(RecordStoreManager.slotIndex * RecordStoreManager.totalRecords + i + 1, bytes[i], 0, bytes[i].length);
            }
            return true;
        }  
            
        catch (Exception e) 
        {
            e.printStackTrace();
            return false;
        }
        
        finally 
        {
            try 
            {
                store.closeRecordStore();
            }  
            
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        } 
    }
    
    public final byte[][] readRecords()
    {
        byte[][] bytes = null;
        
        try 
        {
            store = RecordStore.openRecordStore(storeName, true);
            
            bytes = new byte[totalRecords][];
            
            for (int i = 0; i < RecordStoreManager.totalRecords; i++)
            {
                // With slotIndex 1 this reads IDs 70 to 138.
                bytes[i] = store.getRecord(RecordStoreManager.slotIndex * RecordStoreManager.totalRecords + i + 1);
            }
        }  
            
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        finally 
        {
            try 
            {
                store.closeRecordStore();
            }  
            
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
        
        // The result is null if opening the store failed. If a read fails partway, the entries
        // after it stay null.
        return bytes;
    }
}
