package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games saved games (see Games): the bytes of each player's snapshots by name.
 */
public class SnapshotsClient {
    private static final Map<String, byte[]> saved = new HashMap<>();
    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * The stored copy, or an empty one when new; this stand-in never has conflicts.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (account == null) {
            return Games.notSignedIn();
        }
        String key = account.getDisplayName() + "/" + fileName;
        // Ignores createIfNotFound and conflictPolicy, so a missing snapshot opens empty, where
        // the real client fails unless createIfNotFound is true.
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(key, saved.getOrDefault(key, new byte[0]))));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        if (account == null) {
            return Games.notSignedIn();
        }
        Log.i(Games.TAG, "commit " + snapshot.key + " (" + metadataChange.description + ")");
        saved.put(snapshot.key, snapshot.getSnapshotContents().readFully());
        return Tasks.forResult(new SnapshotMetadata(metadataChange.description));
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
