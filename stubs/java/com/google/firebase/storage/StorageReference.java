/*
 * Reads a stored object from a local file; getBytes returns an already finished task, unlike
 * Firebase, whose download task completes later.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for a Cloud Storage file (see FirebaseStorage).
 */
public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /**
     * Fails when the file is missing or larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        if (!file.isFile()) {
            source.setException(new IOException("No object at " + file));
        } else if (file.length() > maxDownloadSizeBytes) {
            source.setException(new IOException(file + " is larger than " + maxDownloadSizeBytes + " bytes"));
        } else {
            try {
                source.setResult(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                source.setException(e);
            }
        }
        return source.getTask();
    }
}
