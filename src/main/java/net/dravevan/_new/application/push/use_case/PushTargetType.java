/*
 * Two kinds of push target: a single device or a tag.
 */
package net.dravevan._new.application.push.use_case;

public enum PushTargetType {
    DEVICE,
    TAG
}
