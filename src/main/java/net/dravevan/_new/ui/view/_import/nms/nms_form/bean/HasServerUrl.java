package net.dravevan._new.ui.view._import.nms.nms_form.bean;

/**
 * Implementation of this interface ensures that the bean has get and set methods for {@link
 * #getServerURL()} and {@link #setServerURL(String)} and will result in automatic data binding for
 * both methods once it is used as the bean for any of the forms contained in {@link
 * net.dravevan._new.ui.view._import.nms.nms_form}
 *
 */
public interface HasServerUrl {

  /**
   * Get the set value for the bean's server url field. Can be also used on field population from
   * the passed bean for the data binder.
   *
   * @return the set value for the server url field
   */
  String getServerURL();

  /**
   * Set the value for the server url field. The value can be also used for data binding propagation
   * into the bean on field value change.
   *
   * @param serverUrl to be set
   */
  void setServerURL(String serverUrl);
}
