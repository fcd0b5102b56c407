package com.nordefen.photoeditor.gridcollages.magic.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.magic.stylize.StylizeTask;

import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Holds at most one stylize task; starting a new one cancels the previous task first.
 */
public class StyleTaskRunner {
  private StylizeTask task;
  private Context context;

  public StyleTaskRunner(Context context) {
    this.context = context;
  }

  public void cancelTask() {
    // Only a RUNNING task is cancelled. A cancelled AsyncTask never reaches onPostExecute, so its
    // callback is not called.
    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
      try {
        task.cancel(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Cancels the task, then drops its bitmap references if it is no longer running, so the task can be collected.
   */
  public void destroy() {
    cancelTask();
    if (task != null) {
      if (task.getStatus() != AsyncTask.Status.RUNNING) {
        task.destroy();
      }
      task = null;
    }
  }

  public void getMagicPhotofromTF(String fileName, String photoPath, String styleModelName, int totalStyle, int selected,
                                  ResultCallback<Map> callback) {
    cancelTask();
    task = new StylizeTask(context,fileName, photoPath, styleModelName, totalStyle, selected, callback);
    task.executeOnExecutor(Executors.newCachedThreadPool());// own pool instead of the serial default executor
  }

}
