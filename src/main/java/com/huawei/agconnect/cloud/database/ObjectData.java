/*
 * Java handle to a native record of field values. The constructor allocates the record with
 * nativeCreate and keeps the returned address. Every accessor passes that address to a static
 * native method and addresses a field either by index or by name, and destroy releases the record.
 * Put methods return the native call's boolean result rather than throwing. Dates are stored
 * through the 64-bit integer accessors as millisecond counts. Callers must call destroy
 * themselves, since nothing else here frees the native memory.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

class ObjectData {
    private static final String TAG = "ObjectData";

    /**
     * Zero marks both a failed allocation and a released record.
     */
    private static final long INVALID_ADDRESS = 0L;

    /**
     * Not final, because destroy resets it to INVALID_ADDRESS; getObjectDataPtr exposes its
     * current value.
     */
    private long nativePtr;

    private static native long nativeCreate(int filedNumbers);

    /**
     * A zero address throws here, so a newly built instance always holds a non-zero pointer until
     * destroy is called.
     */
    public ObjectData(int filedNumbers) {
        this.nativePtr = nativeCreate(filedNumbers);
        if (this.nativePtr == INVALID_ADDRESS) {
            throw new IllegalStateException("NBObjectData InitialObjectData failed.");
        }
    }

    private static native void nativeDestroy(long nativePtr);

    /**
     * Freeing is guarded by the address check and the pointer is reset afterwards, so calling
     * destroy twice frees the native record once.
     */
    public void destroy() {
        if (nativePtr != INVALID_ADDRESS) {
            nativeDestroy(nativePtr);
            nativePtr = INVALID_ADDRESS;
        }
    }

    private static native boolean nativeExist(long nativePtr, String name);

    /**
     * The lookup is done entirely by the native record; no names are kept on the Java side.
     */
    public boolean exist(String name) {
        return nativeExist(nativePtr, name);
    }

    private static native char[] nativeGetBlobByIndex(long nativePtr, int index);

    /**
     * Blob reads return char[] for both index and name. putBlob by index takes byte[], while
     * putBlob by name takes char[], so callers must pick the array type for each overload.
     */
    public char[] getBlob(int index) {
        return nativeGetBlobByIndex(nativePtr, index);
    }

    private static native char[] nativeGetBlobByName(long nativePtr, String name);

    public char[] getBlob(String name) {
        return nativeGetBlobByName(nativePtr, name);
    }

    private static native boolean nativeGetBooleanByIndex(long nativePtr, int index);

    public boolean getBoolean(int index) {
        return nativeGetBooleanByIndex(nativePtr, index);
    }

    private static native double nativeGetDoubleByIndex(long nativePtr, int index);

    public double getDouble(int index) {
        return nativeGetDoubleByIndex(nativePtr, index);
    }

    private static native double nativeGetDoubleByName(long nativePtr, String name);

    public double getDouble(String name) {
        return nativeGetDoubleByName(nativePtr, name);
    }

    private static native int nativeGetMode(long nativePtr);

    /**
     * The mode is an int from the native side; nothing here interprets it.
     */
    public int getMode() {
        return nativeGetMode(nativePtr);
    }

    private static native short nativeGetInt16ByIndex(long nativePtr, int index);

    public short getInt16(int index) {
        // Each integer width has its own getter and putter pair, typed to the Java type of that
        // width: byte for int8, short for int16, int for int32 and long for int64.
        return nativeGetInt16ByIndex(nativePtr, index);
    }

    private static native short nativeGetInt16ByName(long nativePtr, String name);

    public short getInt16(String name) {
        return nativeGetInt16ByName(nativePtr, name);
    }

    private static native int nativeGetInt32ByIndex(long nativePtr, int index);

    public int getInt32(int index) {
        return nativeGetInt32ByIndex(nativePtr, index);
    }

    private static native int nativeGetInt32ByName(long nativePtr, String name);

    public int getInt32(String name) {
        return nativeGetInt32ByName(nativePtr, name);
    }

    private static native long nativeGetInt64ByIndex(long nativePtr, int index);

    public long getInt64(int index) {
        return nativeGetInt64ByIndex(nativePtr, index);
    }

    private static native long nativeGetInt64ByName(long nativePtr, String name);

    public long getInt64(String name) {
        return nativeGetInt64ByName(nativePtr, name);
    }

    private static native byte nativeGetInt8ByIndex(long nativePtr, int index);

    public byte getInt8(int index) {
        return nativeGetInt8ByIndex(nativePtr, index);
    }

    private static native byte nativeGetInt8ByName(long nativePtr, String name);

    public byte getInt8(String name) {
        return nativeGetInt8ByName(nativePtr, name);
    }

    private static native String nativeGetNameByIndex(long nativePtr, int index);

    public String getName(int index) {
        return nativeGetNameByIndex(nativePtr, index);
    }

    private static native String nativeGetStringByIndex(long nativePtr, int index);

    public String getString(int index) {
        return nativeGetStringByIndex(nativePtr, index);
    }

    private static native String nativeGetStringByName(long nativePtr, String name);

    public String getString(String name) {
        return nativeGetStringByName(nativePtr, name);
    }

    private static native int nativeGetTypeByIndex(long nativePtr, int index);

    /**
     * Returns the field's type as a native int code that the Java side does not interpret.
     */
    public int getType(int index) {
        return nativeGetTypeByIndex(nativePtr, index);
    }

    private static native int nativeGetTypeByName(long nativePtr, String name);

    public int getType(String name) {
        return nativeGetTypeByName(nativePtr, name);
    }

    private static native int nativeGetValueCount(long nativePtr);

    /**
     * Asked of the native record on each call; no count is cached in Java.
     */
    public int getValuesCount() {
        return nativeGetValueCount(nativePtr);
    }

    private static native boolean nativeIsNullByIndex(long nativePtr, int index);

    public boolean isNull(int index) {
        return nativeIsNullByIndex(nativePtr, index);
    }

    private static native boolean nativeIsNullByName(long nativePtr, String name);

    public boolean isNull(String name) {
        return nativeIsNullByName(nativePtr, name);
    }

    private static native boolean nativePutBlobByIndex(long nativePtr, int index, byte[] arry, int len);

    /**
     * The length is passed alongside the array instead of being taken from arry.length.
     */
    public boolean putBlob(int index, byte[] arry, int len) {
        return nativePutBlobByIndex(nativePtr, index, arry, len);
    }

    private static native boolean nativePutBlobByName(long nativePtr, String name, char[] arry, int len);

    public boolean putBlob(String name, char[] arry, int len) {
        return nativePutBlobByName(nativePtr, name, arry, len);
    }

    private static native boolean nativePutBooleanByIndex(long nativePtr, int index, boolean flag);

    /**
     * Booleans, floats and text have only index-based put methods here, so they cannot be written
     * by name.
     */
    public boolean putBoolean(int index, boolean flag) {
        return nativePutBooleanByIndex(nativePtr, index, flag);
    }

    private static native boolean nativePutDoubleByIndex(long nativePtr, int index, double value);

    public boolean putDouble(int index, double value) {
        return nativePutDoubleByIndex(nativePtr, index, value);
    }

    private static native boolean nativePutDoubleByName(long nativePtr, String name, double value);

    public boolean putDouble(String name, double value) {
        return nativePutDoubleByName(nativePtr, name, value);
    }

    private static native boolean nativePutFloatByIndex(long nativePtr, int index, float value);

    public boolean putFloat(int index, float value) {
        return nativePutFloatByIndex(nativePtr, index, value);
    }

    private static native boolean nativePutInt16ByIndex(long nativePtr, int index, short value);

    public boolean putInt16(int index, short value) {
        return nativePutInt16ByIndex(nativePtr, index, value);
    }

    private static native boolean nativePutInt16ByName(long nativePtr, String name, short value);

    public boolean putInt16(String name, short value) {
        return nativePutInt16ByName(nativePtr, name, value);
    }

    private static native boolean nativePutInt32ByIndex(long nativePtr, int field_index, int value);

    public boolean putInt32(int field_index, int value) {
        return nativePutInt32ByIndex(nativePtr, field_index, value);
    }

    private static native boolean nativePutInt32ByName(long nativePtr, String name, int value);

    public boolean putInt32(String name, int value) {
        return nativePutInt32ByName(nativePtr, name, value);
    }

    private static native boolean nativePutInt64ByIndex(long nativePtr, int index, long value);

    public boolean putInt64(int index, long value) {
        return nativePutInt64ByIndex(nativePtr, index, value);
    }

    private static native boolean nativePutInt64ByName(long nativePtr, String name, long value);

    public boolean putInt64(String name, long value) {
        return nativePutInt64ByName(nativePtr, name, value);
    }

    private static native boolean nativePutInt8ByIndex(long nativePtr, int index, byte value);

    public boolean putInt8(int index, byte value) {
        return nativePutInt8ByIndex(nativePtr, index, value);
    }

    private static native boolean nativePutInt8ByName(long nativePtr, String name, byte value);

    public boolean putInt8(String name, byte value) {
        return nativePutInt8ByName(nativePtr, name, value);
    }

    private static native boolean nativePutNullByIndex(long nativePtr, int index, int valueType);

    /**
     * Unlike the other puts, a null carries an int value type chosen by the caller, since there is
     * no Java value to take a type from.
     */
    public boolean putNull(int index, int valueType) {
        return nativePutNullByIndex(nativePtr, index, valueType);
    }

    private static native boolean nativePutNullByName(long nativePtr, String name, int valueType);

    public boolean putNull(String name, int valueType) {
        return nativePutNullByName(nativePtr, name, valueType);
    }

    private static native boolean nativePutStringByIndex(long nativePtr, int index, String value);

    public boolean putString(int index, String value) {
        return nativePutStringByIndex(nativePtr, index, value);
    }

    private static native boolean nativePutStringByName(long nativePtr, String name, String value);

    public boolean putString(String name, String value) {
        return nativePutStringByName(nativePtr, name, value);
    }

    private static native boolean nativePutTextByIndex(long nativePtr, int index, String value);

    /**
     * Text content goes through nativePutTextByIndex, a separate native call from putString,
     * although both take a Java String.
     */
    public boolean putText(int index, String value) {
        return nativePutTextByIndex(nativePtr, index, value);
    }

    private static native boolean nativeRemove(long nativePtr, String name);

    public boolean remove(String name) {
        // Removes a field by name and returns the native result; there is no index-based removal.
        return nativeRemove(nativePtr, name);
    }

    private static native int nativeSetNameTable(long nativePtr, String[] names, int count);

    /**
     * Passes the names array with a separate count to the native record and returns the native int
     * result unchanged.
     */
    public int setNameTable(String[] names, int count) {
        return nativeSetNameTable(nativePtr, names, count);
    }

    /**
     * Raw native address for code that calls native functions with it directly; it reads 0 after
     * destroy.
     */
    public long getObjectDataPtr() {
        return nativePtr;
    }

    public Date getDatetime(int index) {
        // The stored 64-bit value is read as milliseconds since the epoch, the unit new Date(long)
        // expects. A stored 1500, for example, gives a Date whose getTime() is 1500.
        long stamp = this.getInt64(index);
        return new Date(stamp);
    }

    /**
     * Name-based counterpart of the index read, with the same millisecond conversion.
     */
    public Date getDatetime(String name) {
        long stamp = this.getInt64(name);
        return new Date(stamp);
    }

    public boolean putDatetime(int index, Date date) {
        // Writes date.getTime() in milliseconds, so putDatetime followed by getDatetime on the
        // same field returns an equal Date. A null date throws NullPointerException from
        // getTime().
        long stamp = date.getTime();
        return this.putInt64(index, stamp);
    }

    public boolean putDatetime(String name, Date date) {
        long stamp = date.getTime();
        return this.putInt64(name, stamp);
    }
}
