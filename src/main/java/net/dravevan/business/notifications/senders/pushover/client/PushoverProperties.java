package net.dravevan.business.notifications.senders.pushover.client;

/**
 * Timeouts for the Pushover HTTP client. The client passes all four to OkHttp in milliseconds,
 * including the call timeout, and OkHttp treats 0 as no timeout.
 */
public class PushoverProperties {

  /** Maximum time to wait when connecting, in milliseconds. */
  private int restConnectTimeout;
  /** Maximum time to wait when reading the response, in milliseconds. */
  private int restReadTimeout;
  /** Maximum time to wait when sending the request, in milliseconds. */
  private int restWriteTimeout;
  /** Maximum time allowed for the entire call. */
  private int restCallTimeout;
  /** The Pushover message endpoint the client posts to. */
  private String restUrl = "https://api.pushover.net/1/messages.json";

  public int getRestConnectTimeout() {
    return restConnectTimeout;
  }

  public int getRestReadTimeout() {
    return restReadTimeout;
  }

  public int getRestWriteTimeout() {
    return restWriteTimeout;
  }

  public int getRestCallTimeout() {
    return restCallTimeout;
  }

  public String getRestUrl() {
    return restUrl;
  }

  public void setRestConnectTimeout(final int restConnectTimeout) {
    this.restConnectTimeout = restConnectTimeout;
  }

  public void setRestReadTimeout(final int restReadTimeout) {
    this.restReadTimeout = restReadTimeout;
  }

  public void setRestWriteTimeout(final int restWriteTimeout) {
    this.restWriteTimeout = restWriteTimeout;
  }

  public void setRestCallTimeout(final int restCallTimeout) {
    this.restCallTimeout = restCallTimeout;
  }

  public void setRestUrl(final String restUrl) {
    this.restUrl = restUrl;
  }

  @Override
  public String toString() {
    return "PushoverProperties(restConnectTimeout="
        + this.getRestConnectTimeout()
        + ", restReadTimeout="
        + this.getRestReadTimeout()
        + ", restWriteTimeout="
        + this.getRestWriteTimeout()
        + ", restCallTimeout="
        + this.getRestCallTimeout()
        + ", restUrl="
        + this.getRestUrl()
        + ")";
  }
}
