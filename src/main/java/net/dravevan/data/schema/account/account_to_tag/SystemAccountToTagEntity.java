/*
 * A JPA entity for one row of account_to_tag, linking a single system account to a single tag; id
 * and createTime come from AbstractEntity. Both associations are mandatory and lazily loaded. For
 * that reason toString prints them only when Hibernate has already initialized them. Equality and
 * hashing depend only on the id and the exact runtime class.
 */
package net.dravevan.data.schema.account.account_to_tag;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.Hibernate;

@Entity
@Table(name = "account_to_tag")
public class SystemAccountToTagEntity extends AbstractEntity {

	private static final long serialVersionUID = -8866407441522185729L;
	/**
	 * These constants name the mapped Java properties, not the column names, so they can be used
	 * wherever a property name is expected.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_TAG = "tag";

	/**
	 * optional=false makes account_id required. With lazy fetch the field may hold an unloaded
	 * proxy until it is first accessed.
	 */
	@ManyToOne(optional = false, fetch = FetchType.LAZY)
	@JoinColumn(name = "account_id")
	private SystemAccountEntity account;

	@ManyToOne(optional = false, fetch = FetchType.LAZY)
	@JoinColumn(name = "tag_id")
	private TagEntity tag;

	////////////////////////////////////
	//    HIBERNATE-BASED METHODS     //
	////////////////////////////////////

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("SystemAccountToTag{");
		sb.append("id='").append(id).append('\'');
		sb.append(", createTime='").append(createTime).append('\'');

		// Checking Hibernate.isInitialized keeps toString from loading a lazy proxy, which would
		// issue a query or fail if no session is open.
		if (Objects.nonNull(account) && Hibernate.isInitialized(account)) {
			sb.append(", account='").append(account).append('\'');
		}

		if (Objects.nonNull(tag) && Hibernate.isInitialized(tag)) {
			sb.append(", tag='").append(tag).append('\'');
		}

		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		// The runtime classes must match exactly, so an instance of any subclass never equals an
		// instance of this class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SystemAccountToTagEntity accountToTag = (SystemAccountToTagEntity) o;
		// Two unsaved instances whose ids are both null compare equal here, because
		// Objects.equals(null, null) is true.
		return Objects.equals(getId(), accountToTag.getId());
	}

	@Override
	public int hashCode() {

		return Objects.hash(getId());
	}

	public SystemAccountEntity getAccount() {

		return account;
	}

	public TagEntity getTag() {

		return tag;
	}

	public void setAccount(final SystemAccountEntity account) {

		this.account = account;
	}

	public void setTag(final TagEntity tag) {

		this.tag = tag;
	}

	//default constructor for reflection
	public SystemAccountToTagEntity() {
	}

    /*
        custom constructors
     */

	public SystemAccountToTagEntity(final SystemAccountEntity account, final TagEntity tag) {

		// Neither argument is null-checked here, even though both join columns are mandatory, so a
		// null only surfaces when the entity is flushed.
		this.account = account;
		this.tag = tag;
	}

}
