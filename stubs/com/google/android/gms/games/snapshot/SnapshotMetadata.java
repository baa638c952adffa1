package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a committed Play Games snapshot's metadata.
 */
public class SnapshotMetadata {
    public final String description;

    public SnapshotMetadata(String description) {
        this.description = description;
    }
}
