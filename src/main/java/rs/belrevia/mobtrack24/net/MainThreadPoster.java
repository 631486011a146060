/*
 * Runs runnables on the main thread; post returns false if its looper is exiting.
 */
package rs.belrevia.mobtrack24.net;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable run) {
        return handler.post(run);
    }
}
