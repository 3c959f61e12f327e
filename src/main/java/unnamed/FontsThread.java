package unnamed;

public final class FontsThread extends Thread {
   public final byte priority;

   public FontsThread(Runnable target) {
      super(target, "fonts-androidx");
      this.priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
   }

   public void run() {
      // Set inside run because it applies to the calling thread.
      android.os.Process.setThreadPriority(this.priority);
      super.run();
   }
}
