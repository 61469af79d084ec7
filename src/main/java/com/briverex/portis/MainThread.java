/*
 * Runs a named task on the Android main thread. It wraps the task with start and end logging and
 * posts it to a Handler on the main looper. The caller returns at once, and tasks run later in the
 * order they were posted. isAvailable reports true unconditionally.
 */
package com.briverex.portis;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MainThread
{
    public static void post(final Runnable task, final String name)
    {
        Runnable loggedTask = new Runnable()
        {
            public void run()
            {
                Log.d("portisjava", "mainthread function [" + name + "] started");
                // Exceptions thrown by the task are logged and swallowed so they never reach the
                // looper; the "ended" line appears only when the task completes normally, and
                // Errors that are not Exceptions are not caught here.
                try
                {
                    task.run();
                    Log.d("portisjava", "mainthread function [" + name + "] ended");
                }
                catch (Exception e)
                {
                    Log.w("portisjava", "mainthread function [" + name + "] exception:" + e.toString());
                }
            }
        };

        Looper looper = Looper.getMainLooper();

        if (looper == null)
        {
            Log.e("portisjava", "mainthread function [" + name + "] getMainLooper() was null!");
            return;
        }

        Handler handler = new Handler(looper);

        // post returns false when the message could not be queued; the task is then dropped and
        // only a warning is logged.
        boolean ok = handler.post(loggedTask);
        if (ok == false)
        {
            Log.w("portisjava", "mainthread function [" + name + "] post failure");
        }
    }


    public static boolean isAvailable()
    {
        return true;
    }
}
