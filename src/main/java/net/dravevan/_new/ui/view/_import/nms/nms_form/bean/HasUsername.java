package net.dravevan._new.ui.view._import.nms.nms_form.bean;

/**
 * Implementation of this interface ensures that the bean has get and set methods for {@link
 * #getUsername()} and {@link #setUsername(String)} and will result in automatic data binding for
 * both methods once it is used as the bean for any of the forms contained in {@link
 * net.dravevan._new.ui.view._import.nms.nms_form}
 *
 */
public interface HasUsername {

  /**
   * Set the value for the bean's username field. Can be also used in conjunction with the data
   * binder on field value propagation into the bean during propagation phase.
   *
   * @param username to be set
   */
  void setUsername(String username);

  /**
   * Get the set value for the bean's username field. Can be also used on field population from the
   * passed bean for the data binder.
   *
   * @return the current value of the username in the bean
   */
  String getUsername();
}
