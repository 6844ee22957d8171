/*
 * Common base for sheet records. It adds a sheet number, last editor and edit time, and checker
 * and check time to the base entity fields. Only the editor and edit-time fields carry the Editor
 * and ModifyTime annotations, so they are the ones marked for automatic filling. The checker and
 * check date must be set by the caller. Equality, hashing and text form span all five fields
 * declared here, and nothing inherited.
 */
package com.product.model.isce;

import com.dorritor.core.annotation.Editor;
import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.annotation.ModifyTime;

import java.util.Date;

/**
 * 基础BO单据基类
 */
public class BaseSheetModel extends BaseEntityModel {
    /**
     * Marks "sheetid" as the key joining a sheet to its rows. Subclasses may declare their own
     * array of the same name, which hides this one.
     */
    static final String[] MASTER_SLAVE_KEY = {"sheetid"};
    @ModelProperty(value = "", note = "单据编号")
    String sheetid;
    /**
     * The Editor and ModifyTime tags sit on editor and editdate. This class has no modifier or
     * modifytime fields, unlike BaseBusinessModel.
     */
    @Editor
    @ModelProperty(value = "", note = "修改人")
    String editor;
    @ModifyTime
    @ModelProperty(value = "", note = "修改时间")
    Date editdate;
    /**
     * The checker and checkdate fields carry no audit annotation, so nothing tagged fills them.
     * They stay null until set.
     */
    @ModelProperty(value = "", note = "审核人")
    String checker;
    @ModelProperty(value = "", note = "审核时间")
    Date checkdate;

    public String getSheetid() {
        return this.sheetid;
    }

    public String getEditor() {
        return this.editor;
    }

    public Date getEditdate() {
        return this.editdate;
    }

    public String getChecker() {
        return this.checker;
    }

    public Date getCheckdate() {
        return this.checkdate;
    }

    public void setSheetid(final String sheetid) {
        this.sheetid = sheetid;
    }

    public void setEditor(final String editor) {
        this.editor = editor;
    }

    public void setEditdate(final Date editdate) {
        this.editdate = editdate;
    }

    public void setChecker(final String checker) {
        this.checker = checker;
    }

    public void setCheckdate(final Date checkdate) {
        this.checkdate = checkdate;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BaseSheetModel)) return false;
        final BaseSheetModel other = (BaseSheetModel) o;
        // Symmetry guard. BaseSheetHeadModel overrides canEqual, so a header never equals a plain
        // BaseSheetModel, even with matching fields.
        if (!other.canEqual(this)) return false;
        final Object this$sheetid = this.getSheetid();
        final Object other$sheetid = other.getSheetid();
        // Null-safe comparison, repeated for each field: two nulls match, and one null against a
        // value does not.
        if (this$sheetid == null ? other$sheetid != null : !this$sheetid.equals(other$sheetid)) return false;
        final Object this$editor = this.getEditor();
        final Object other$editor = other.getEditor();
        if (this$editor == null ? other$editor != null : !this$editor.equals(other$editor)) return false;
        final Object this$editdate = this.getEditdate();
        final Object other$editdate = other.getEditdate();
        if (this$editdate == null ? other$editdate != null : !this$editdate.equals(other$editdate)) return false;
        final Object this$checker = this.getChecker();
        final Object other$checker = other.getChecker();
        if (this$checker == null ? other$checker != null : !this$checker.equals(other$checker)) return false;
        final Object this$checkdate = this.getCheckdate();
        final Object other$checkdate = other.getCheckdate();
        if (this$checkdate == null ? other$checkdate != null : !this$checkdate.equals(other$checkdate)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BaseSheetModel;
    }

    public int hashCode() {
        // Five folds of result*59 plus the field hash, with 43 for null. With all fields null:
        // 1→102→6061→357642→21100921→1244954382, still within int range. Int overflow would wrap
        // silently if more fields were added.
        final int PRIME = 59;
        int result = 1;
        final Object $sheetid = this.getSheetid();
        result = result * PRIME + ($sheetid == null ? 43 : $sheetid.hashCode());
        final Object $editor = this.getEditor();
        result = result * PRIME + ($editor == null ? 43 : $editor.hashCode());
        final Object $editdate = this.getEditdate();
        result = result * PRIME + ($editdate == null ? 43 : $editdate.hashCode());
        final Object $checker = this.getChecker();
        result = result * PRIME + ($checker == null ? 43 : $checker.hashCode());
        final Object $checkdate = this.getCheckdate();
        result = result * PRIME + ($checkdate == null ? 43 : $checkdate.hashCode());
        return result;
    }

    /**
     * Prints only the five fields declared in this class.
     */
    public String toString() {
        return "BaseSheetModel(sheetid=" + this.getSheetid() + ", editor=" + this.getEditor() + ", editdate=" + this.getEditdate() + ", checker=" + this.getChecker() + ", checkdate=" + this.getCheckdate() + ")";
    }
}
