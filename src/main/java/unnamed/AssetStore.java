/*
 * Loads jar resources as raw bytes or PNG images, and keeps ints, int arrays, byte arrays and byte
 * matrices in MIDP record stores. Every save goes through write, which appends a new record or
 * overwrites an existing one depending on the id. The store overload without typed data and the
 * getters read back the bytes, which getInts and getByteMatrix then decode. Failures are appended
 * to GameCore.errorLog and give null or leave nothing written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Resources of the jar, and the record store: ints are 4 bytes, int arrays 4 bytes an element,
 * byte matrices their rows one after another.
 */
public final class AssetStore {

    /**
     * Copies the stream in 1 KB chunks until read gives 0 or -1. A missing resource gives a null
     * stream, so the read throws and the path is logged before null is returned.
     */
    public static byte[] readBytes(String path) {
        try {
            InputStream in = AssetStore.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + path + e.toString();
            return null;
        }
    }

    public static Image loadImage(String name) {
        try {
            // The name comes without slash or extension: "car" loads "/car.png".
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + name + e.toString();
            return null;
        }
    }

    public static boolean exists(String store) {
        // listRecordStores gives null when the MIDlet has no stores yet, hence the null check in
        // the loop condition.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(store)) {
                return true;
            }
        }
        return false;
    }

    public static void create(String store) {
        try {
            // Opening with true creates the store if it is absent; closing at once only leaves it
            // existing.
            RecordStore.openRecordStore(store, true).closeRecordStore();
        } catch (Exception e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
        }
    }

    private static void write(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // An id of 0 or below appends, and the store picks the new record's id. A positive id
            // replaces that record, which must already exist or setRecord throws and the error is
            // only logged.
            if (id <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
        }
    }

    private static byte[] intBytes(int[] values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            for (int i = 0; i < values.length; i++) {
                // writeInt is big-endian, so {1, 256} becomes the 8 bytes 00 00 00 01 00 00 01 00.
                data.writeInt(values[i]);
            }
        } catch (Exception e) {
        }
        return out.toByteArray();
    }

    private static byte[] matrixBytes(byte[][] rows) {
        // Each row is taken to be as long as row 0: a 3×4 matrix gives 12 bytes, with row i at
        // offset 4i.
        byte[] data = new byte[rows.length * rows[0].length];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(rows[i], 0, data, i * rows[0].length, rows[0].length);
        }
        return data;
    }

    public static void put(String store, byte[] values) {
        // The overloads without an id always append; those with an id overwrite that record.
        write(store, 0, values);
    }

    public static void put(String store, int[] values) {
        write(store, 0, intBytes(values));
    }

    public static void put(String store, byte[][] values) {
        write(store, 0, matrixBytes(values));
    }

    public static void putInt(String store, int value) {
        write(store, 0, intBytes(new int[] { value }));
    }

    public static void put(String store, int id, byte[] values) {
        write(store, id, values);
    }

    public static void put(String store, int id, int[] values) {
        write(store, id, intBytes(values));
    }

    public static void put(String store, int id, byte[][] values) {
        write(store, id, matrixBytes(values));
    }

    public static void store(String store, int id, int value) {
        write(store, id, intBytes(new int[] { value }));
    }

    /**
     * The record's bytes, or null when it cannot be read.
     */
    public static byte[] store(String store, int id) {
        try {
            // false stops a missing store from being created, so a missing store or record throws
            // and null is returned.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(id);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
            return null;
        }
    }

    public static int[] getInts(String store, int id) {
        byte[] data = store(store, id);
        // Bytes past a multiple of 4 are ignored: 10 bytes give 2 ints.
        int[] values = new int[data.length / 4];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
        } catch (Exception e) {
        }
        return values;
    }

    public static int get(String store, int id) {
        return getInts(store, id)[0];
    }

    public static byte[][] getByteMatrix(String store, int id, int rowLength) {
        byte[] data = store(store, id);
        // Reverses matrixBytes: 12 bytes with rowLength 4 give 3 rows.
        byte[][] rows = new byte[data.length / rowLength][rowLength];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(data, i * rowLength, rows[i], 0, rowLength);
        }
        return rows;
    }
}
