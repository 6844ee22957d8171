/*
 * Item row of a sheet. It adds only a sheet number to the base entity fields; that number points
 * back to its header. Equality and hashing use the sheet number alone.
 */
package com.product.model.isce;

import com.dorritor.core.annotation.ModelProperty;

/**
 * 基础BO单据表体实体类
 */
public class BaseSheetItemModel extends BaseEntityModel {
    /**
     * Names "sheetid" as the link from each item row to its header.
     */
    static final String[] MASTER_SLAVE_KEY = {"sheetid"};
    @ModelProperty(value = "", note = "单据编号")
    String sheetid;

    public String getSheetid() {
        return this.sheetid;
    }

    public void setSheetid(final String sheetid) {
        this.sheetid = sheetid;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BaseSheetItemModel)) return false;
        final BaseSheetItemModel other = (BaseSheetItemModel) o;
        if (!other.canEqual(this)) return false;
        final Object this$sheetid = this.getSheetid();
        final Object other$sheetid = other.getSheetid();
        if (this$sheetid == null ? other$sheetid != null : !this$sheetid.equals(other$sheetid)) return false;
        // Rows of one sheet all share a sheetid, so any two rows from the same sheet compare
        // equal.
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BaseSheetItemModel;
    }

    /**
     * The hash is 59 plus the sheetid hash, or 102 when sheetid is null. For a sheetid of "A"
     * (hash 65), the result is 124.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sheetid = this.getSheetid();
        result = result * PRIME + ($sheetid == null ? 43 : $sheetid.hashCode());
        return result;
    }

    public String toString() {
        return "BaseSheetItemModel(sheetid=" + this.getSheetid() + ")";
    }
}
