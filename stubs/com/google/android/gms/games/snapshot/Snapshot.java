package com.google.android.gms.games.snapshot;

/**
 * Stand-in for an open Play Games snapshot: its player and name, and a copy of its contents.
 */
public class Snapshot {
    public final String key;
    private final SnapshotContents contents;

    public Snapshot(String key, byte[] data) {
        this.key = key;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
