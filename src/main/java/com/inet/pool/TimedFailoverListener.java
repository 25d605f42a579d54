package com.inet.pool;

/**
 * A failover listener that keeps retrying the reconnection, waiting a fixed time between the attempts, until a total time has elapsed.
 */
class TimedFailoverListener implements FailoverListener {

  /**
   * Total amount of time in seconds to reconnect
   */
  private int totalAttemptTime = 0;

  /**
   * startTime of the reconnection attempt.
   */
  private long startTime=0;

  /**
   * The amount of time to wait between the reconnect attempts.
   */
  private int waitTime=0;

  /**
   * Construct TimedFailoverListener
   * 
   * @param totalTime
   *          The total amount of time in seconds for a reconnection. 0 if always try to reconnect.
   * @param waitTime
   *          The amount of time in milliseconds to wait between each reconnect attempt.
   */
  TimedFailoverListener(int totalTime, int waitTime) {
    this.totalAttemptTime = totalTime;
    this.waitTime=waitTime;
  }

  /**
   * Handle a failover event.
   * 
   * @see com.inet.pool.FailoverListener#handleFailoverEvent(FailoverEvent)
   */
  public boolean handleFailoverEvent(FailoverEvent event) {

    switch (event.getEventType()) {
      case FailoverEvent.FO_BEGIN:
        // FO_ERROR measures elapsed time from here, the start of the whole reconnection.
        this.startTime = System.currentTimeMillis();
        return true;
      case FailoverEvent.FO_END:
        //nothing to do.
        return true;
      case FailoverEvent.FO_ERROR:
        if (totalAttemptTime != 0) {
          // Seconds are compared with milliseconds, so 30 gives a 30000 ms limit. Zero skips the
          // check, so this listener gives up only when the thread is interrupted.
          if ((System.currentTimeMillis() - startTime) >= totalAttemptTime * 1000L) {
            return false;
          }
        }
        if(waitTime>0){
          try {
            Thread.sleep(waitTime);
          } catch (InterruptedException e) {
            // An interrupt ends the attempts; the thread keeps its interrupt status.
            Thread.currentThread().interrupt();
            return false;
          }
        }
        return true;
      default:
        return true;
    }
  }

}
