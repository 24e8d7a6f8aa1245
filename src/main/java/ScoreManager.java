/*
 * Keeps a five-entry score table as one record of five big-endian ints in the RMS store
 * "LastLand". The constructor creates the store holding five zeros if it is missing, which makes
 * that record ID 1; loadScores and saveScores then read and overwrite record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreManager {
    private final int recordCount = 5;
    private String storeName = "LastLand";

    public ScoreManager() {
        ensureStore();
    }

    /**
     * Sorts in place with a single backward pass of adjacent swaps, which lifts the last entry to
     * its place when the rest is already descending: [90,70,50,30,80] becomes [90,80,70,50,30].
     * The caller's array is changed and every entry is written, but loadScores reads back only
     * five.
     */
    public final void saveScores(int[] score) {
        for (int i = score.length - 2; i >= 0; i--) {
            if (score[i + 1] > score[i]) {
                int temp = score[i + 1];
                score[i + 1] = score[i];
                score[i] = temp;
            }
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < score.length; i++) {
                out.writeInt(score[i]);
            }
            byte[] data = bytes.toByteArray();
            if (data != null) {
                store.setRecord(1, data, 0, data.length);
            }
            out.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {}
        }
    }

    private final void ensureStore() {
        try {
            // Opening with create set to false throws when the store is missing, which falls
            // through to the creation block below.
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            if (store != null) {
                store.closeRecordStore();
                return;
            }
        } catch (Exception e) {}

        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < recordCount; i++) {
                out.writeInt(0);
            }
            byte[] data = bytes.toByteArray();
            // The first record added to a new store gets ID 1, the ID that loadScores and
            // saveScores use.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            out.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any failure the error is printed and the array is returned as read so far, with zeros in
     * the unread entries.
     */
    public final int[] loadScores() {
        int[] scores = new int[recordCount];
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            byte[] record = store.getRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            for (int i = 0; i < scores.length; i++) {
                scores[i] = in.readInt();
            }
            if (store != null) {
                store.closeRecordStore();
            }
            in.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scores;
    }
}
