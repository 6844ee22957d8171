/*
 * Header record of a sheet. It adds a sheet type, a sheet date and an integer status flag to the
 * sheet number, editor and checker fields of BaseSheetModel. Equality and hashing cover only these
 * three new fields, so two headers with different sheet numbers but the same type, date and flag
 * compare equal. The static key arrays name "sheetid" as the field that links this header to its
 * item rows.
 */
package com.product.model.isce;

import com.dorritor.core.annotation.ModelProperty;

import java.util.Date;

/**
 * 基础BO单据表头实体类
 */
public class BaseSheetHeadModel extends BaseSheetModel {
    /**
     * Static fields are hidden, not overridden. Code reading BaseSheetModel.MASTER_SLAVE_KEY gets
     * the parent's array, not this one, even for a header instance.
     */
    static final String[] MASTER_SLAVE_KEY = {"sheetid"};
    /**
     * Lists "sheetid" as the only field to return. The arrays are package-private, so only classes
     * in this package can read them.
     */
    static final String[] RETURN_FIELDS = {"sheetid"};
    @ModelProperty(value = "", note = "单据类型")
    Integer sheettype;
    @ModelProperty(value = "", note = "单据时间")
    Date sheetdate;
    @ModelProperty(value = "", note = "单据状态")
    Integer flag;

    public Integer getSheettype() {
        return this.sheettype;
    }

    public Date getSheetdate() {
        return this.sheetdate;
    }

    public Integer getFlag() {
        return this.flag;
    }

    public void setSheettype(final Integer sheettype) {
        this.sheettype = sheettype;
    }

    public void setSheetdate(final Date sheetdate) {
        this.sheetdate = sheetdate;
    }

    public void setFlag(final Integer flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BaseSheetHeadModel)) return false;
        final BaseSheetHeadModel other = (BaseSheetHeadModel) o;
        // Checked before any field, so a subclass with its own canEqual never matches a plain
        // header in either direction.
        if (!other.canEqual(this)) return false;
        final Object this$sheettype = this.getSheettype();
        final Object other$sheettype = other.getSheettype();
        if (this$sheettype == null ? other$sheettype != null : !this$sheettype.equals(other$sheettype)) return false;
        final Object this$flag = this.getFlag();
        final Object other$flag = other.getFlag();
        if (this$flag == null ? other$flag != null : !this$flag.equals(other$flag)) return false;
        final Object this$sheetdate = this.getSheetdate();
        final Object other$sheetdate = other.getSheetdate();
        if (this$sheetdate == null ? other$sheetdate != null : !this$sheetdate.equals(other$sheetdate)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BaseSheetHeadModel;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The fields fold in as sheettype, flag, sheetdate, which differs from the declaration and
        // toString order. The equals order matches this one, so equality and hash stay consistent.
        final Object $sheettype = this.getSheettype();
        result = result * PRIME + ($sheettype == null ? 43 : $sheettype.hashCode());
        final Object $flag = this.getFlag();
        result = result * PRIME + ($flag == null ? 43 : $flag.hashCode());
        final Object $sheetdate = this.getSheetdate();
        result = result * PRIME + ($sheetdate == null ? 43 : $sheetdate.hashCode());
        return result;
    }

    public String toString() {
        return "BaseSheetHeadModel(sheettype=" + this.getSheettype() + ", sheetdate=" + this.getSheetdate() + ", flag=" + this.getFlag() + ")";
    }
}
