/*
 * Maps the tag_device join table as its own entity, one row per device and tag pair, so a pairing
 * can be read or written by ids without loading either side. The two id columns together form the
 * composite primary key, which the nested id class describes.
 */
package net.dravevan.data.schema.device;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "tag_device")
@IdClass(DeviceEntityToTagEntity.DeviceEntityToTagEntityId.class)
public class DeviceEntityToTagEntity {

    @Id
    @Column(name = "device_id", nullable = false)
    private Long deviceId;

    @Id
    @Column(name = "tag_id", nullable = false)
    private Long tagId;

    public Long getDeviceId() {
        return this.deviceId;
    }

    public Long getTagId() {
        return this.tagId;
    }

    public void setDeviceId(final Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setTagId(final Long tagId) {
        this.tagId = tagId;
    }

    public DeviceEntityToTagEntity() {
    }

    public DeviceEntityToTagEntity(final Long deviceId, final Long tagId) {
        this.deviceId = deviceId;
        this.tagId = tagId;
    }

    public static class DeviceEntityToTagEntityId implements Serializable {

        private Long deviceId;
        private Long tagId;

        public void setDeviceId(final Long deviceId) {
            this.deviceId = deviceId;
        }

        public void setTagId(final Long tagId) {
            this.tagId = tagId;
        }

        public Long getDeviceId() {
            return this.deviceId;
        }

        public Long getTagId() {
            return this.tagId;
        }

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof DeviceEntityToTagEntityId)) return false;
            final DeviceEntityToTagEntityId other = (DeviceEntityToTagEntityId) o;
            // Also asks the other object, so a subclass that overrides canEqual to reject this
            // type makes equality fail in both directions.
            if (!other.canEqual(this)) return false;
            final Object this$deviceId = this.getDeviceId();
            final Object other$deviceId = other.getDeviceId();
            if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId))
                return false;
            final Object this$tagId = this.getTagId();
            final Object other$tagId = other.getTagId();
            if (this$tagId == null ? other$tagId != null : !this$tagId.equals(other$tagId)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof DeviceEntityToTagEntityId;
        }

        public int hashCode() {
            // Null parts hash as 43. For example, deviceId 1 and tagId 2 give (1*59 + 1)*59 + 2 =
            // 3542, and both null give 6061.
            final int PRIME = 59;
            int result = 1;
            final Object $deviceId = this.getDeviceId();
            result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
            final Object $tagId = this.getTagId();
            result = result * PRIME + ($tagId == null ? 43 : $tagId.hashCode());
            return result;
        }

        public DeviceEntityToTagEntityId() {
        }

        public DeviceEntityToTagEntityId(final Long deviceId, final Long tagId) {
            this.deviceId = deviceId;
            this.tagId = tagId;
        }
    }
}
