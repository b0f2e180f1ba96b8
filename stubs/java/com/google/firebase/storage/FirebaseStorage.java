package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Cloud Storage for Firebase: gs://bucket/path is read from the folder given by the
 * system property stubs.storage (stubs/storage by default), as folder/bucket/path.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        String path = url.substring("gs://".length());
        return new StorageReference(new File(System.getProperty("stubs.storage", "stubs/storage"), path));
    }
}
