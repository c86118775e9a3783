package net.dravevan._new.ui.view._import.nms.nms_form.bean;

/**
 * Implementation of this interface ensures that the bean has get and set methods for {@link
 * #getToken()} and {@link #setToken(String)} and will result in automatic data binding for both
 * methods once it is used as the bean for any of the forms contained in {@link
 * net.dravevan._new.ui.view._import.nms.nms_form}
 *
 */
public interface HasToken {

  /**
   * Get the set value for the bean's token field. Can be also used on field population from the
   * passed bean for the data binder.
   *
   * @return the value of the token field
   */
  String getToken();

  /**
   * Set the value for the token field. The string value can be also used in conjunction with the
   * data binder on field value propagation into the bean.
   *
   * @param token to be set
   */
  void setToken(String token);
}
