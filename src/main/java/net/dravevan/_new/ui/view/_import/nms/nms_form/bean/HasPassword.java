package net.dravevan._new.ui.view._import.nms.nms_form.bean;

/**
 * Implementation of this interface ensures that the bean has get and set methods for {@link
 * #getPassword()} and {@link #setPassword(String)} and will result in automatic data binding for
 * both methods once it is used as the bean for any of the forms contained in {@link
 * net.dravevan._new.ui.view._import.nms.nms_form}
 *
 */
public interface HasPassword {

  /**
   * Set the value for the bean's password field. Can be also used in conjunction with the data
   * binder on field value propagation into the bean during propagation phase.
   *
   * @param password to be set
   */
  void setPassword(String password);

  /**
   * Get the set value for the bean's password field. Can be also used on field population from the
   * passed bean for the data binder.
   *
   * @return the current value of the password in the bean
   */
  String getPassword();
}
