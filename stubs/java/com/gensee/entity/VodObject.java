// Stand-in for the Gensee SDK (not served here): the details of a recording.
package com.gensee.entity;

public class VodObject {
    private final long storage;

    public VodObject(long storage) {
        this.storage = storage;
    }

    /** Size of the recording in bytes, 0 when unknown. */
    public long getStorage() {
        return storage;
    }
}
