/*
 * Persists the settings of one notification channel in table slack_config: an on/off flag, an app
 * token read and written through CryptoAttributeConverter, and a channel id. isDefault and discard
 * agree on the untouched state of all three fields, and isConfigured asks for both token and
 * channel. copy duplicates the row including id and createTime. The FIELD_ constants and length
 * limits let other code refer to properties by name and check input sizes against the same limits
 * the columns use. equals and hashCode ignore id and createTime.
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
 * Represents a configuration of the slack notification channel.
 */
@Entity
@Table(name = "slack_config")
public class SlackConfigEntity extends AbstractNotificationConfig {

	private static final long serialVersionUID = 6260370792153957372L;

	/**
	 * These strings equal the Java property names, and so the Querydsl path names, not the column
	 * names app_token and channel_id.
	 */
	public final static String FIELD_ID            = "id";
	public final static String FIELD_CREATE_TIME   = "createTime";
	public final static String FIELD_ENABLED       = "enabled";
	public final static String FIELD_APP_TOKEN     = "appToken";
	public final static String FIELD_CHANNEL_ID    = "channelID";
	/**
	 * Column lengths; the app token is stored encrypted, so its limit fits the encrypted form.
	 */
	public final static int APP_TOKEN_MAX_LENGTH   = 389;
	/**
	 * Used as the channel_id column length, so a longer value does not fit the column.
	 */
	public final static int CHANNEL_ID_MAX_LENGTH  = 64;

	/**
	 * Non-null and FALSE at first; isDefault unboxes it, so a null set through setEnabled would
	 * throw there.
	 */
	@Column(nullable = false)
	@Getter
	@Setter
	private Boolean enabled = FALSE;

	/**
	 * The column length applies to the value the converter produces, not to the plain token the
	 * setter receives.
	 */
	@Column(name = "app_token", length = APP_TOKEN_MAX_LENGTH)
	@Getter
	@Convert(converter = CryptoAttributeConverter.class)
	private String appToken;

	@Column(name = "channel_id", length = CHANNEL_ID_MAX_LENGTH)
	@Getter
	private String channelID;

	@Override
	public boolean isDefault() {
		// Default only when disabled and both strings are null; an empty string in either still
		// makes the config non-default.
		return !enabled && appToken == null && channelID == null;
	}

	@Override
	public void discard() {
		// Resets all three fields to the state isDefault recognises, keeping id and createTime.
		this.enabled = false;
		this.appToken = null;
		this.channelID = null;
	}

	@Override
	public SlackConfigEntity copy() {
		// The copy keeps id and createTime, so saving it targets the same row.
		var copy = new SlackConfigEntity();
		copy.setId(this.id);
		copy.setCreateTime(this.createTime);
		copy.setEnabled(this.enabled);
		copy.setAppToken(this.appToken);
		copy.setChannelID(this.channelID);

		return copy;
	}

	@Override
	public boolean isConfigured() {
		// Both values are needed; a token with no channel id, or the reverse, counts as not
		// configured, and enabled plays no part.
		return this.appToken != null &&
				this.channelID != null;
	}

	@Override
	public String toString() {
		// The token appears only as its length, for example '24 character(s)', while the channel
		// id is printed in full.
		return "SlackConfig{" +
				"id=" + this.getId() +
				", createTime=" + this.getCreateTime() +
				", enabled=" + enabled +
				", appToken='" + (Objects.nonNull(appToken)?(appToken.length() + " character(s)"):"null") + '\'' +
				", channelID='" + channelID + '\'' +
				'}';
	}

	public void setAppToken(final String appToken) {
		this.appToken = appToken;
	}

	public void setChannelID(final String channelID) {
		this.channelID = channelID;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof SlackConfigEntity)) return false;
		final SlackConfigEntity other = (SlackConfigEntity) o;
		// canEqual keeps the comparison symmetric when a subclass overrides it.
		if (!other.canEqual((Object) this)) return false;
		final Object this$enabled = this.getEnabled();
		final Object other$enabled = other.getEnabled();
		if (this$enabled == null ? other$enabled != null : !this$enabled.equals(other$enabled)) return false;
		final Object this$appToken = this.getAppToken();
		final Object other$appToken = other.getAppToken();
		if (this$appToken == null ? other$appToken != null : !this$appToken.equals(other$appToken)) return false;
		final Object this$channelID = this.getChannelID();
		final Object other$channelID = other.getChannelID();
		if (this$channelID == null ? other$channelID != null : !this$channelID.equals(other$channelID)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof SlackConfigEntity;
	}

	@Override
	public int hashCode() {
		// Folds enabled, appToken and channelID in that order with prime 59 and 43 for null; a
		// disabled config with both strings null gives ((1*59+1237)*59+43)*59+43 = 4513956.
		final int PRIME = 59;
		int result = 1;
		final Object $enabled = this.getEnabled();
		result = result * PRIME + ($enabled == null ? 43 : $enabled.hashCode());
		final Object $appToken = this.getAppToken();
		result = result * PRIME + ($appToken == null ? 43 : $appToken.hashCode());
		final Object $channelID = this.getChannelID();
		result = result * PRIME + ($channelID == null ? 43 : $channelID.hashCode());
		return result;
	}
}
