package net.dravevan.data.repository.device;

import net.dravevan.data.repository.FieldDescriptor;

public class DeviceEntityDescriptor {

    private final FieldDescriptor id;
    private final FieldDescriptor createTime;
    private final FieldDescriptor uuid;
    private final FieldDescriptor address;
    private final FieldDescriptor description;
    private final FieldDescriptor vendor;
    private final FieldDescriptor type;
    private final FieldDescriptor model;
    private final FieldDescriptor zoneNumber;
    private final FieldDescriptor deviceState;
    private final FieldDescriptor lastJobStatus;
    private final FieldDescriptor managed;
    private final FieldDescriptor tagged;
    private final FieldDescriptor hasDynamicBackupFilters;
    private final FieldDescriptor hasComments;

    private static FieldDescriptor defaultId() {
        return FieldDescriptor.fetch();
    }

    private static FieldDescriptor defaultCreateTime() {
        return FieldDescriptor.fetch();
    }

    private static FieldDescriptor defaultUuid() {
        return FieldDescriptor.fetch();
    }

    private static FieldDescriptor defaultAddress() {
        return FieldDescriptor.fetch();
    }

    private static FieldDescriptor defaultDescription() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultVendor() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultType() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultModel() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultZoneNumber() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultDeviceState() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultLastJobStatus() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultManaged() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultTagged() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultHasDynamicBackupFilters() {
        return FieldDescriptor.builder().build();
    }

    private static FieldDescriptor defaultHasComments() {
        return FieldDescriptor.builder().build();
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    DeviceEntityDescriptor(final FieldDescriptor id, final FieldDescriptor createTime, final FieldDescriptor uuid, final FieldDescriptor address, final FieldDescriptor description, final FieldDescriptor vendor, final FieldDescriptor type, final FieldDescriptor model, final FieldDescriptor zoneNumber, final FieldDescriptor deviceState, final FieldDescriptor lastJobStatus, final FieldDescriptor managed, final FieldDescriptor tagged, final FieldDescriptor hasDynamicBackupFilters, final FieldDescriptor hasComments) {
        this.id = id;
        this.createTime = createTime;
        this.uuid = uuid;
        this.address = address;
        this.description = description;
        this.vendor = vendor;
        this.type = type;
        this.model = model;
        this.zoneNumber = zoneNumber;
        this.deviceState = deviceState;
        this.lastJobStatus = lastJobStatus;
        this.managed = managed;
        this.tagged = tagged;
        this.hasDynamicBackupFilters = hasDynamicBackupFilters;
        this.hasComments = hasComments;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public static DeviceEntityDescriptorBuilder builder() {
        return new DeviceEntityDescriptorBuilder();
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getId() {
        return this.id;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getCreateTime() {
        return this.createTime;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getUuid() {
        return this.uuid;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getAddress() {
        return this.address;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getDescription() {
        return this.description;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getVendor() {
        return this.vendor;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getType() {
        return this.type;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getModel() {
        return this.model;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getZoneNumber() {
        return this.zoneNumber;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getDeviceState() {
        return this.deviceState;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getLastJobStatus() {
        return this.lastJobStatus;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getManaged() {
        return this.managed;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getTagged() {
        return this.tagged;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getHasDynamicBackupFilters() {
        return this.hasDynamicBackupFilters;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public FieldDescriptor getHasComments() {
        return this.hasComments;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public static class DeviceEntityDescriptorBuilder {
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean idSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor idValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean createTimeSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor createTimeValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean uuidSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor uuidValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean addressSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor addressValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean descriptionSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor descriptionValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean vendorSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor vendorValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean typeSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor typeValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean modelSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor modelValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean zoneNumberSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor zoneNumberValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean deviceStateSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor deviceStateValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean lastJobStatusSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor lastJobStatusValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean managedSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor managedValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean taggedSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor taggedValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean hasDynamicBackupFiltersSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor hasDynamicBackupFiltersValue;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private boolean hasCommentsSet;
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        private FieldDescriptor hasCommentsValue;

        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        DeviceEntityDescriptorBuilder() {
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder id(final FieldDescriptor id) {
            this.idValue = id;
            idSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder createTime(final FieldDescriptor createTime) {
            this.createTimeValue = createTime;
            createTimeSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder uuid(final FieldDescriptor uuid) {
            this.uuidValue = uuid;
            uuidSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder address(final FieldDescriptor address) {
            this.addressValue = address;
            addressSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder description(final FieldDescriptor description) {
            this.descriptionValue = description;
            descriptionSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder vendor(final FieldDescriptor vendor) {
            this.vendorValue = vendor;
            vendorSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder type(final FieldDescriptor type) {
            this.typeValue = type;
            typeSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder model(final FieldDescriptor model) {
            this.modelValue = model;
            modelSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder zoneNumber(final FieldDescriptor zoneNumber) {
            this.zoneNumberValue = zoneNumber;
            zoneNumberSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder deviceState(final FieldDescriptor deviceState) {
            this.deviceStateValue = deviceState;
            deviceStateSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder lastJobStatus(final FieldDescriptor lastJobStatus) {
            this.lastJobStatusValue = lastJobStatus;
            lastJobStatusSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder managed(final FieldDescriptor managed) {
            this.managedValue = managed;
            managedSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder tagged(final FieldDescriptor tagged) {
            this.taggedValue = tagged;
            taggedSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder hasDynamicBackupFilters(final FieldDescriptor hasDynamicBackupFilters) {
            this.hasDynamicBackupFiltersValue = hasDynamicBackupFilters;
            hasDynamicBackupFiltersSet = true;
            return this;
        }

        /**
         * @return {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptorBuilder hasComments(final FieldDescriptor hasComments) {
            this.hasCommentsValue = hasComments;
            hasCommentsSet = true;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeviceEntityDescriptor build() {
            FieldDescriptor idValue = this.idValue;
            if (!this.idSet) {
                idValue = DeviceEntityDescriptor.defaultId();
            }
            FieldDescriptor createTimeValue = this.createTimeValue;
            if (!this.createTimeSet) {
                createTimeValue = DeviceEntityDescriptor.defaultCreateTime();
            }
            FieldDescriptor uuidValue = this.uuidValue;
            if (!this.uuidSet) {
                uuidValue = DeviceEntityDescriptor.defaultUuid();
            }
            FieldDescriptor addressValue = this.addressValue;
            if (!this.addressSet) {
                addressValue = DeviceEntityDescriptor.defaultAddress();
            }
            FieldDescriptor descriptionValue = this.descriptionValue;
            if (!this.descriptionSet) {
                descriptionValue = DeviceEntityDescriptor.defaultDescription();
            }
            FieldDescriptor vendorValue = this.vendorValue;
            if (!this.vendorSet) {
                vendorValue = DeviceEntityDescriptor.defaultVendor();
            }
            FieldDescriptor typeValue = this.typeValue;
            if (!this.typeSet) {
                typeValue = DeviceEntityDescriptor.defaultType();
            }
            FieldDescriptor modelValue = this.modelValue;
            if (!this.modelSet) {
                modelValue = DeviceEntityDescriptor.defaultModel();
            }
            FieldDescriptor zoneNumberValue = this.zoneNumberValue;
            if (!this.zoneNumberSet) {
                zoneNumberValue = DeviceEntityDescriptor.defaultZoneNumber();
            }
            FieldDescriptor deviceStateValue = this.deviceStateValue;
            if (!this.deviceStateSet) {
                deviceStateValue = DeviceEntityDescriptor.defaultDeviceState();
            }
            FieldDescriptor lastJobStatusValue = this.lastJobStatusValue;
            if (!this.lastJobStatusSet) {
                lastJobStatusValue = DeviceEntityDescriptor.defaultLastJobStatus();
            }
            FieldDescriptor managedValue = this.managedValue;
            if (!this.managedSet) {
                managedValue = DeviceEntityDescriptor.defaultManaged();
            }
            FieldDescriptor taggedValue = this.taggedValue;
            if (!this.taggedSet) {
                taggedValue = DeviceEntityDescriptor.defaultTagged();
            }
            FieldDescriptor hasDynamicBackupFiltersValue = this.hasDynamicBackupFiltersValue;
            if (!this.hasDynamicBackupFiltersSet) {
                hasDynamicBackupFiltersValue = DeviceEntityDescriptor.defaultHasDynamicBackupFilters();
            }
            FieldDescriptor hasCommentsValue = this.hasCommentsValue;
            if (!this.hasCommentsSet) {
                hasCommentsValue = DeviceEntityDescriptor.defaultHasComments();
            }
            return new DeviceEntityDescriptor(idValue, createTimeValue, uuidValue, addressValue, descriptionValue, vendorValue, typeValue, modelValue, zoneNumberValue, deviceStateValue, lastJobStatusValue, managedValue, taggedValue, hasDynamicBackupFiltersValue, hasCommentsValue);
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public java.lang.String toString() {
            return "DeviceEntityDescriptor.DeviceEntityDescriptorBuilder(id$value=" + this.idValue + ", createTime$value=" + this.createTimeValue + ", uuid$value=" + this.uuidValue + ", address$value=" + this.addressValue + ", description$value=" + this.descriptionValue + ", vendor$value=" + this.vendorValue + ", type$value=" + this.typeValue + ", model$value=" + this.modelValue + ", zoneNumber$value=" + this.zoneNumberValue + ", deviceState$value=" + this.deviceStateValue + ", lastJobStatus$value=" + this.lastJobStatusValue + ", managed$value=" + this.managedValue + ", tagged$value=" + this.taggedValue + ", hasDynamicBackupFilters$value=" + this.hasDynamicBackupFiltersValue + ", hasComments$value=" + this.hasCommentsValue + ")";
        }
    }
}
