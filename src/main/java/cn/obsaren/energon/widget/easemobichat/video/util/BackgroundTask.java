package cn.obsaren.energon.widget.easemobichat.video.util;

import android.os.AsyncTask;

/**
 * Work off the main thread: doInBackground on a worker, onPreExecute and onPostExecute on the
 * main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
