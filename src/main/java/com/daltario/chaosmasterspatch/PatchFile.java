/*
 * Holds one patch entry's version, path, checksum text and size; the fields are public and can
 * change after construction.
 */
package com.daltario.chaosmasterspatch;

final class PatchFile {
    public String mCrc;
    public String mPath;
    public int mSize;
    public int mVersion;
    PatchFile(int mVersion, String mPath, String mCrc, int mSize) {
        super();
        this.mVersion = mVersion;
        this.mPath = mPath;
        this.mCrc = mCrc;
        this.mSize = mSize;
    }
}
