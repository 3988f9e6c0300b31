/*
 * Counts nested lock calls by one owner thread and makes other threads wait until the count
 * returns to zero, after which one of them takes ownership.
 */
package im.getsocial.sdk.core.util;

public class TransferableLock {

  private static final String LOG_TAG = "TransferableLock";
  private Thread lockOwner;
  private int count;

  private static final boolean LOG = false;

  public synchronized void lock(String reason) {
    // re-entrant for the owning thread; other threads wait until the count drops to zero
    while (lockOwner != Thread.currentThread()) {
      if (count == 0) {
        break;
      }
      try {
        wait();
      } catch (InterruptedException e) {
        // An interrupt while waiting is rethrown unchecked, so lock never returns without having
        // incremented the count.
        throw new RuntimeException(e);
      }
    }
    ++count;
    if (lockOwner != Thread.currentThread()) {
      lockOwner = Thread.currentThread();
    }
  }

  public synchronized void unlock(String reason) {
    // At zero the owner is cleared, and notifyAll wakes waiting threads to check again.
    --count;
    if (count == 0) {
      lockOwner = null;
    }
    notifyAll();
  }

  private static final String ACQUIRE = "ACQUIRE   ";
  private static final String INCREMENT = "INCREMENT ";
  private static final String TRANSFER = "TRANSFER  ";
  private static final String WAIT = "WAIT      ";
  private static final String RELEASE = "RELEASE   ";
  private static final String DECREMENT = "DECREMENT ";
}
