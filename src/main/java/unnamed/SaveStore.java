/*
 * Stores save data in one MIDP record store holding seven records, where slot n maps to record id
 * n + 1 because record ids start at 1. Every call opens the store, works and closes it, leaving
 * store null between calls. initStore must run first, since saving and loading open without
 * creating the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * record store存档操作
 */
public final class SaveStore {

    private static RecordStore store;

    /**
     * 打开名为HOD_RECORD的存档，不存在则创建并写入7条空记录
     */
    public static void initStore() {
        // Opening without create throws when the store is missing, which leads to creating it with
        // seven empty records, ids 1 to 7.
        try {
            store = RecordStore.openRecordStore("HOD_RECORD", false);
            store.closeRecordStore();
            store = null;
        }
        catch (Exception e) {
            try {
                store = RecordStore.openRecordStore("HOD_RECORD", true);
                for (int i = 0; i < 7; i++) {
                    byte[] temp = new byte[0];
                    store.addRecord(temp, 0, temp.length);
                }
                store.closeRecordStore();
                store = null;
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 覆盖存档游标对应的记录（保存游戏进度）
     * @param slotIndex 要操作的存档游标
     * @param bytes 保存进度数据
     */
    public static void saveRecord(byte slotIndex, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        try {
            store = RecordStore.openRecordStore("HOD_RECORD", false);
            // Replaces the whole record, so valid slots are 0 to 6; on failure the error is
            // printed and the store is closed if it can be.
            store.setRecord(slotIndex + 1, bytes, 0, bytes.length);
            store.closeRecordStore();
            store = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                store.closeRecordStore();
            }
            catch (Exception e2) {
            }
            store = null;
        }
    }

    /**
     * 返回存档游标记录的byte数组（查看游戏进度）
     * @param slotIndex 要操作的存档游标
     * @return byte数组
     */
    public static byte[] loadRecord(byte slotIndex) {
        byte[] bytes = null;
        try {
            store = RecordStore.openRecordStore("HOD_RECORD", false);
            // Any failure returns null; a slot never saved holds no data, for which getRecord also
            // gives null.
            bytes = store.getRecord(slotIndex + 1);
            store.closeRecordStore();
            store = null;
        }
        catch (Exception e) {
            return null;
        }
        return bytes;
    }

    /**
     * 根据存档游标获取ByteArrayInputStream
     * @param slotIndex 要操作的存档游标
     * @return ByteArrayInputStream
     */
    public static ByteArrayInputStream loadRecordStream(byte slotIndex) {
        byte[] bytes = null;
        // A null from loadRecord, such as an empty slot, gives a null stream.
        if ((bytes = loadRecord(slotIndex)) == null) {
            return null;
        }
        return new ByteArrayInputStream(bytes);
    }

    /**
     * 保存ByteArrayOutputStream指定的游戏进度
     * @param slotIndex 要操作的存档游标
     * @param baos
     */
    public static void saveRecordStream(byte slotIndex, ByteArrayOutputStream baos) {
        if (baos == null) {
            return;
        }
        saveRecord(slotIndex, baos.toByteArray());
    }
}
