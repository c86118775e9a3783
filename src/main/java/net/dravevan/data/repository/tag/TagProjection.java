/*
 * Holds one tag row as a mutable bean. A caller creates it with the implicit no-argument
 * constructor, fills it through the setters and reads it back through the getters. toString
 * renders every field in declaration order.
 */
package net.dravevan.data.repository.tag;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

public final class TagProjection {
   /**
    * Every field is a boxed type, so a value that was never set stays null rather than zero, and
    * callers must check for null before unboxing a count or the create time.
    */
   private Long id;
   private String name;
   private Long createTime;
   private BackupStrippingPolicy stripSensitiveDataPolicy;
   private Integer directlyTaggedDevicesCount;
   private Integer byZoneTaggedDevicesCount;
   private Integer accountsCount;
   private String source;

   @Override
   public String toString() {
      // Only name and source are wrapped in single quotes, so a null name prints as 'null', which
      // looks the same as the literal text "null".
      return "TagProjection{id=" + this.id + ", name='" + this.name + "', createTime=" + this.createTime + ", stripSensitiveDataPolicy=" + this.stripSensitiveDataPolicy + ", directlyTaggedDevicesCount=" + this.directlyTaggedDevicesCount + ", byZoneTaggedDevicesCount=" + this.byZoneTaggedDevicesCount + ", accountsCount=" + this.accountsCount + ", source='" + this.source + '\'' + '}';
   }

   /**
    * Setters store the value as given, with no validation or null check, so any combination of set
    * and unset fields is possible.
    */
   public void setId(final Long id) {
      this.id = id;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public void setCreateTime(final Long createTime) {
      this.createTime = createTime;
   }

   public void setStripSensitiveDataPolicy(final BackupStrippingPolicy stripSensitiveDataPolicy) {
      this.stripSensitiveDataPolicy = stripSensitiveDataPolicy;
   }

   public void setDirectlyTaggedDevicesCount(final Integer directlyTaggedDevicesCount) {
      this.directlyTaggedDevicesCount = directlyTaggedDevicesCount;
   }

   public void setByZoneTaggedDevicesCount(final Integer byZoneTaggedDevicesCount) {
      this.byZoneTaggedDevicesCount = byZoneTaggedDevicesCount;
   }

   public void setAccountsCount(final Integer accountsCount) {
      this.accountsCount = accountsCount;
   }

   public void setSource(final String source) {
      this.source = source;
   }

   public Long getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   public Long getCreateTime() {
      return this.createTime;
   }

   public BackupStrippingPolicy getStripSensitiveDataPolicy() {
      return this.stripSensitiveDataPolicy;
   }

   public Integer getDirectlyTaggedDevicesCount() {
      return this.directlyTaggedDevicesCount;
   }

   public Integer getByZoneTaggedDevicesCount() {
      return this.byZoneTaggedDevicesCount;
   }

   public Integer getAccountsCount() {
      return this.accountsCount;
   }

   public String getSource() {
      return this.source;
   }
}
