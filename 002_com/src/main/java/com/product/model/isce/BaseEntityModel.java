/*
 * Base record carrying a Long id, an enterprise id string and a shard code, on top of the query
 * fields from BaseQueryModel. It is serializable, and every subclass here extends it directly or
 * indirectly. Equality, hashing and text form cover these three fields only.
 */
package com.product.model.isce;

import com.product.annotation.DefaultValue;
import com.product.model.BaseQueryModel;
import com.product.service.OperationFlag;
import com.dorritor.core.annotation.ModelProperty;

import java.io.Serializable;

/**
 * 基础BO实体类
 */
public class BaseEntityModel extends BaseQueryModel implements Serializable {
    @ModelProperty(value = "", note = "主键")
    Long id;
    @ModelProperty(value = "", note = "企业ID")
    String entid;
    /**
     * Declares "1" as the default shard code for both the Insert and Update operation flags. A
     * null value is meant to be filled in for either kind of write, not only for inserts.
     */
    @DefaultValue(value = "1", operationFlags = {OperationFlag.Insert, OperationFlag.Update})
    @ModelProperty(value = "", note = "分片码")
    String dbsplitcode;

    public Long getId() {
        return this.id;
    }

    public String getEntid() {
        return this.entid;
    }

    public String getDbsplitcode() {
        return this.dbsplitcode;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setEntid(final String entid) {
        this.entid = entid;
    }

    public void setDbsplitcode(final String dbsplitcode) {
        this.dbsplitcode = dbsplitcode;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BaseEntityModel)) return false;
        final BaseEntityModel other = (BaseEntityModel) o;
        // Symmetry guard. Subclasses that override canEqual refuse to match a plain
        // BaseEntityModel.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe comparison: two missing ids count as equal, so two new unsaved records with
        // the same entid and dbsplitcode compare equal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$entid = this.getEntid();
        final Object other$entid = other.getEntid();
        if (this$entid == null ? other$entid != null : !this$entid.equals(other$entid)) return false;
        final Object this$dbsplitcode = this.getDbsplitcode();
        final Object other$dbsplitcode = other.getDbsplitcode();
        if (this$dbsplitcode == null ? other$dbsplitcode != null : !this$dbsplitcode.equals(other$dbsplitcode)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BaseEntityModel;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // Hash of 59 steps, with 43 for null. With all three fields null: 1→102→6061→357642.
        // Changing the order of the three fields changes every hash value.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $entid = this.getEntid();
        result = result * PRIME + ($entid == null ? 43 : $entid.hashCode());
        final Object $dbsplitcode = this.getDbsplitcode();
        result = result * PRIME + ($dbsplitcode == null ? 43 : $dbsplitcode.hashCode());
        return result;
    }

    /**
     * Inherited query fields and subclass fields are not printed.
     */
    public String toString() {
        return "BaseEntityModel(id=" + this.getId() + ", entid=" + this.getEntid() + ", dbsplitcode=" + this.getDbsplitcode() + ")";
    }
}
