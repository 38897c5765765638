package com.pridalio.android.paycologin.util;

import android.os.Handler;
import android.os.Looper;

/** Helper class to help with running code on the UI thread. */
public class UiThreadHelper {

  /** Check if the calling thread is the UI thread or not. */
  public static boolean isOnUiThread() {
    // myLooper() is null on threads without a looper, and null never equals the main looper.
    return Looper.getMainLooper().equals(Looper.myLooper());
  }

  /** Assert that the current thread is the UI thread. */
  public static void assertOnUiThread() {
    if (!isOnUiThread()) {
      throw new IllegalStateException("Expected to run on UI thread!");
    }
  }

  /** Assert that the current thread is not the UI thread. */
  public static void assertNotOnUiThread() {
    if (isOnUiThread()) {
      throw new IllegalStateException("Expected not to run on UI thread!");
    }
  }

  /** Helper function to run Runnable object on UI Thread. */
  public static void runOnUiThread(Runnable runnable) {
    // Off the UI thread the runnable is queued and runs later. On the UI thread it runs before
    // this method returns.
    if (!isOnUiThread()) {
      new Handler(Looper.getMainLooper()).post(runnable);
    } else {
      runnable.run();
    }
  }
}
