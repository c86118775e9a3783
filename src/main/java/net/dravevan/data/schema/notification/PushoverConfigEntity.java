/*
 * Persists the on/off flag and delivery key of one notification channel in table pushover_config,
 * with the key read and written through CryptoAttributeConverter. isDefault, discard and
 * isConfigured read these two fields to tell apart an untouched configuration, a reset one and one
 * that can be used. copy builds a detached duplicate that also carries id and createTime. equals
 * and hashCode look only at enabled and the key, so two rows with different ids but the same
 * values count as equal.
 */
package net.dravevan.data.schema.notification;

import static java.lang.Boolean.FALSE;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Represents a configuration of the pushover notification channel.
 */
@Entity
@Table(name = "pushover_config")
public class PushoverConfigEntity extends AbstractNotificationConfig {

	private static final long serialVersionUID = -5729005890300315389L;

	/**
	 * Non-null column that starts as FALSE; isDefault unboxes it with the ! operator, so it must
	 * not be set to null.
	 */
	@Column(nullable = false)
	@Getter
	@Setter
	private Boolean enabled = FALSE;

	/**
	 * Lombok makes no setter here; the explicit setPushoverDeliveryKey below is the only way to
	 * assign it.
	 */
	@Column(name = "pushover_delivery_key")
	@Getter
	@Convert(converter = CryptoAttributeConverter.class)
	private String pushoverDeliveryKey;

	@Override
	public boolean isDefault() {
		// True only when disabled and without a key; an enabled config with no key, or a disabled
		// one that keeps its key, is not default.
		return !enabled && pushoverDeliveryKey == null;
	}

	@Override
	public void discard() {
		// Puts both fields back into the exact state isDefault checks for, and leaves id and
		// createTime untouched.
		this.enabled = false;
		this.pushoverDeliveryKey = null;
	}

	@Override
	public boolean isConfigured() {
		// Only the key decides, so a disabled config that has a key is still configured, and so is
		// an empty-string key.
		return Objects.nonNull(this.pushoverDeliveryKey);
	}

	@Override
	public PushoverConfigEntity copy() {
		var copy = new PushoverConfigEntity();
		// Keeping id and createTime makes the duplicate stand for the same row, not a new one.
		copy.setId(this.id);
		copy.setCreateTime(this.createTime);
		copy.setEnabled(this.enabled);
		copy.setPushoverDeliveryKey(this.pushoverDeliveryKey);

		return copy;
	}

	@Override
	public String toString() {
		// Prints the key's length instead of its content, so a 30-character key shows as '30
		// character(s)'.
		return "PushoverConfig{" +
				"id=" + this.getId() +
				", createTime=" + this.getCreateTime() +
				", enabled=" + enabled +
				", pushoverDeliveryKey='" + (Objects.nonNull(pushoverDeliveryKey)?(pushoverDeliveryKey.length() + " character(s)"):"null") + '\'' +
				'}';
	}

	public void setPushoverDeliveryKey(final String pushoverDeliveryKey) {
		this.pushoverDeliveryKey = pushoverDeliveryKey;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof PushoverConfigEntity)) return false;
		final PushoverConfigEntity other = (PushoverConfigEntity) o;
		// The canEqual call makes the check symmetric: a subclass that overrides canEqual refuses
		// equality in both directions.
		if (!other.canEqual((Object) this)) return false;
		final Object this$enabled = this.getEnabled();
		final Object other$enabled = other.getEnabled();
		if (this$enabled == null ? other$enabled != null : !this$enabled.equals(other$enabled)) return false;
		final Object this$pushoverDeliveryKey = this.getPushoverDeliveryKey();
		final Object other$pushoverDeliveryKey = other.getPushoverDeliveryKey();
		if (this$pushoverDeliveryKey == null ? other$pushoverDeliveryKey != null : !this$pushoverDeliveryKey.equals(other$pushoverDeliveryKey))
			return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof PushoverConfigEntity;
	}

	@Override
	public int hashCode() {
		// Folds enabled and then the key with prime 59, using 43 for null; a disabled config with
		// no key gives (1*59+1237)*59+43 = 76507, since FALSE hashes to 1237.
		final int PRIME = 59;
		int result = 1;
		final Object $enabled = this.getEnabled();
		result = result * PRIME + ($enabled == null ? 43 : $enabled.hashCode());
		final Object $pushoverDeliveryKey = this.getPushoverDeliveryKey();
		result = result * PRIME + ($pushoverDeliveryKey == null ? 43 : $pushoverDeliveryKey.hashCode());
		return result;
	}
}
