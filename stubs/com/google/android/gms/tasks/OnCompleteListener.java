// Stand-in for Google Play services' tasks (a Google service library, not rebuilt): a task's completion callback.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
