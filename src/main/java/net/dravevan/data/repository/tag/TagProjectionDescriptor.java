/*
 * Holds one FieldDescriptor for each field of a tag projection, built through a Lombok builder
 * whose @Builder.Default initializers fill any field the caller leaves unset. theDefault() builds
 * with no overrides, so id, createTime and name get FieldDescriptor.fetch() and every other field
 * gets FieldDescriptor.theDefault(). Built instances expose only the generated getters over final
 * fields.
 */
package net.dravevan.data.repository.tag;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.data.repository.FieldDescriptor;

@Getter
@Builder
public class TagProjectionDescriptor {

	/**
	 * Same as builder().build(), and each call returns a new instance.
	 */
	public static TagProjectionDescriptor theDefault() {
		return TagProjectionDescriptor.builder().build();
	}

	@Builder.Default
	private final FieldDescriptor id = TagProjectionDescriptor.defaultId();

	@Builder.Default
	private final FieldDescriptor createTime = TagProjectionDescriptor.defaultCreateTime();

	@Builder.Default
	private final FieldDescriptor name = TagProjectionDescriptor.defaultName();

	@Builder.Default
	private final FieldDescriptor stripSensitiveDataPolicy = TagProjectionDescriptor
			.defaultStripSensitiveDataPolicy();

	@Builder.Default
	private final FieldDescriptor directlyTaggedDevicesCount = TagProjectionDescriptor
			.defaultDirectlyTaggedDevicesCount();

	@Builder.Default
	private final FieldDescriptor byZoneTaggedDevicesCount = TagProjectionDescriptor
			.defaultByZoneTaggedDevicesCount();

	@Builder.Default
	private final FieldDescriptor accountsCount = TagProjectionDescriptor
			.defaultAccountsCount();

	/**
	 * TagProjection has no pushPresetsCount field, so this descriptor covers one field more than
	 * that class holds.
	 */
	@Builder.Default
	private final FieldDescriptor pushPresetsCount = TagProjectionDescriptor
			.defaultPushPresetsCount();

	@Builder.Default
	private final FieldDescriptor source = TagProjectionDescriptor.defaultSource();

	private static FieldDescriptor defaultId() {
		return FieldDescriptor.fetch();
	}

	private static FieldDescriptor defaultCreateTime() {
		return FieldDescriptor.fetch();
	}

	private static FieldDescriptor defaultName() {
		return FieldDescriptor.fetch();
	}

	/**
	 * From here down every default is FieldDescriptor.theDefault(), and changing a factory only
	 * affects builds that leave that field unset.
	 */
	private static FieldDescriptor defaultStripSensitiveDataPolicy() {
		return FieldDescriptor.theDefault();
	}

	private static FieldDescriptor defaultDirectlyTaggedDevicesCount() {
		return FieldDescriptor.theDefault();
	}

	private static FieldDescriptor defaultByZoneTaggedDevicesCount() {
		return FieldDescriptor.theDefault();
	}

	private static FieldDescriptor defaultAccountsCount() {
		return FieldDescriptor.theDefault();
	}

	private static FieldDescriptor defaultPushPresetsCount() {
		return FieldDescriptor.theDefault();
	}

	private static FieldDescriptor defaultSource() {
		return FieldDescriptor.theDefault();
	}
}
