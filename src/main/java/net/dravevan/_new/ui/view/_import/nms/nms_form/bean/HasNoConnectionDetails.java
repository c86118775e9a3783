package net.dravevan._new.ui.view._import.nms.nms_form.bean;

/**
 * Marker for form beans that do not need extra connection details.
 *
 */
public interface HasNoConnectionDetails {}
