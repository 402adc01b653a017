package com.google.android.gms.tasks;

/** Stand-in for a finished Google Play services task: its result, or none when it failed. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // Unlike Play services, null means failed.
        return result != null;
    }

    public T getResult() {
        return result;
    }
}
