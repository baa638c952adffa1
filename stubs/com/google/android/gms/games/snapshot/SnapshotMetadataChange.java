package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a Play Games snapshot's metadata change.
 */
public class SnapshotMetadataChange {
    public final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /**
     * Description only, whereas the real builder also sets played time.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
