package p.haeg.adnetwork;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/** Posts work to one looper's thread. */
public class LooperHandler extends Handler {
    public LooperHandler(@NonNull Looper looper) {
        super(looper);
    }
}
