/*
 * Persists game settings as UTF strings, one per record, in a MIDP record store named
 * "threedspeeder" that is created on first use. A new, empty store receives two defaults: "0" for
 * best score and "50" for volume. readAllRecords returns the strings in id order for
 * GameController.loadRecords, updateRecord overwrites one by id, and close ends use of the store.
 * Every method catches its own exceptions and logs or ignores them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordStorage
{
    // the RMS that stored game data
    private RecordStore rs = null;
    RecordEnumeration re = null;
    final int MAX = 100;

    public RecordStorage()
    {
        try
        {
            // If opening fails, rs stays null and each later method's catch absorbs the resulting
            // exception.
            rs = RecordStore.openRecordStore("threedspeeder", true);
            re = rs.enumerateRecords(null, null, true);

            if (!re.hasNextElement())
            {
                System.out.println("no previous record");
                initDefaults();
            }
        }
        catch (Exception e)
        {
            GameController.logMessage(7, "open recordstore exp: " + e);
        }
    }

    void initDefaults()
    {
        // Added in this order, these get record ids 1 and 2.
        addRecord("0");
        addRecord("50");
    }

    public String[] readAllRecords()
    {
        // Slots past the records read stay null; a 101st record ends the loop through the caught
        // index exception, keeping the first 100.
        String strData[] = new String[MAX];

        try
        {
            int i = 0;
            // Counts records through the enumeration but reads each one by id i + 1, which needs
            // ids to run 1, 2, 3 without gaps.
            RecordEnumeration re = rs.enumerateRecords(null, null, true);

            while (re.hasNextElement())
            {
                re.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(i + 1));
                DataInputStream dis = new DataInputStream(bais);
                strData[i] = dis.readUTF();
                ++i;
            }

            re.destroy();
        }
        catch (Exception e)
        {
        }

        return strData;
    }

    public void updateRecord(String Data, int iRecordNum)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // writeUTF puts a two-byte length before the encoded text, which readUTF in
            // readAllRecords expects.
            dos.writeUTF(Data);
            byte[] data = baos.toByteArray();
            // Throws if no record has this id, leaving the store unchanged; the error is only
            // logged.
            rs.setRecord(iRecordNum, data, 0, data.length);
            baos.close();
            dos.flush();
        }
        catch (Exception e)
        {
            GameController.logMessage(7, "addData " + iRecordNum + " exp: " + e);
        }
    }

    public void addRecord(String strNewData)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(strNewData);
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            baos.close();
            dos.flush();
        }
        catch (Exception e)
        {
            GameController.logMessage(7, "setData exp: " + e);
        }
    }

    public void close()
    {
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
