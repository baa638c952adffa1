package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a Play Games snapshot's contents.
 */
public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        // Never fails, unlike the real contents.
        return true;
    }

    public byte[] readFully() {
        return data.clone();
    }
}
