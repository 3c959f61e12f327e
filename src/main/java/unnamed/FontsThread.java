package unnamed;

public final class FontsThread extends Thread {
   public final byte priority;

   public FontsThread(Runnable target) {
      super(target, "fonts-androidx");
      this.priority = 10;
   }

   public void run() {
      // 10 is THREAD_PRIORITY_BACKGROUND; set inside run because it applies to the calling thread.
      android.os.Process.setThreadPriority(this.priority);
      super.run();
   }
}
