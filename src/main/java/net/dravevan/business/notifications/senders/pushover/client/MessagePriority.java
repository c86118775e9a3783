/*
 * Maps three priority levels to the integer codes -1, 0 and 1.
 */
package net.dravevan.business.notifications.senders.pushover.client;

public enum MessagePriority {

  QUIET(-1),
  /** Normal notification. */
  NORMAL(0),
  HIGH(1);

  private final int priority;

  MessagePriority(int priority) {
    this.priority = priority;
  }

  /**
   * Prints the code, not the constant's name, so QUIET gives -1.
   */
  @Override
  public String toString() {
    return String.valueOf(priority);
  }
}
