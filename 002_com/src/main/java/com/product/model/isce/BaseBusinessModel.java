/*
 * Adds four audit values to the id, enterprise and shard-code fields inherited from
 * BaseEntityModel: who created the record and when, and who last modified it and when. Equality,
 * hashing and the text form are built from these four values only. The inherited fields play no
 * part in them, because super is never called.
 */
package com.product.model.isce;

import com.dorritor.core.annotation.CreateTime;
import com.dorritor.core.annotation.Creator;
import com.dorritor.core.annotation.Editor;
import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.annotation.ModifyTime;

import java.util.Date;

/**
 * 基础BO业务主表实体类
 */
public class BaseBusinessModel extends BaseEntityModel {
    /**
     * The four audit fields below are tagged with creator, create-time, editor and modify-time
     * annotations, so BaseExposer fills them on insert and update rather than the callers.
     */
    @Creator
    @ModelProperty(value = "", note = "创建人")
    String creator;
    @CreateTime
    @ModelProperty(value = "", note = "创建时间")
    Date createtime;
    @Editor
    @ModelProperty(value = "", note = "修改人")
    String modifier;
    @ModifyTime
    @ModelProperty(value = "", note = "修改时间")
    Date modifytime;

    public String getCreator() {
        return this.creator;
    }

    public Date getCreatetime() {
        return this.createtime;
    }

    public String getModifier() {
        return this.modifier;
    }

    public Date getModifytime() {
        return this.modifytime;
    }

    public void setCreator(final String creator) {
        this.creator = creator;
    }

    public void setCreatetime(final Date createtime) {
        this.createtime = createtime;
    }

    public void setModifier(final String modifier) {
        this.modifier = modifier;
    }

    public void setModifytime(final Date modifytime) {
        this.modifytime = modifytime;
    }

    @Override
    public boolean equals(final Object o) {
        // Same reference: equal at once, with no field reads.
        if (o == this) return true;
        if (!(o instanceof BaseBusinessModel)) return false;
        final BaseBusinessModel other = (BaseBusinessModel) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual
        // therefore refuses to equal a plain BaseBusinessModel, and the refusal holds in both
        // directions.
        if (!other.canEqual(this)) return false;
        final Object this$creator = this.getCreator();
        final Object other$creator = other.getCreator();
        // Null-safe check: two nulls match, and one null against a value does not. The same
        // pattern repeats for each of the four fields.
        if (this$creator == null ? other$creator != null : !this$creator.equals(other$creator)) return false;
        final Object this$createtime = this.getCreatetime();
        final Object other$createtime = other.getCreatetime();
        if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime)) return false;
        final Object this$modifier = this.getModifier();
        final Object other$modifier = other.getModifier();
        if (this$modifier == null ? other$modifier != null : !this$modifier.equals(other$modifier)) return false;
        final Object this$modifytime = this.getModifytime();
        final Object other$modifytime = other.getModifytime();
        if (this$modifytime == null ? other$modifytime != null : !this$modifytime.equals(other$modifytime)) return false;
        return true;
    }

    /**
     * Kept in step with equals. A subclass that adds fields to equality should override this so
     * the two stay symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof BaseBusinessModel;
    }

    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 used for null. With all four
        // fields null: 1→102→6061→357642→21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $creator = this.getCreator();
        result = result * PRIME + ($creator == null ? 43 : $creator.hashCode());
        final Object $createtime = this.getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        final Object $modifier = this.getModifier();
        result = result * PRIME + ($modifier == null ? 43 : $modifier.hashCode());
        final Object $modifytime = this.getModifytime();
        result = result * PRIME + ($modifytime == null ? 43 : $modifytime.hashCode());
        return result;
    }

    /**
     * Shows only the four audit values, not the inherited id, entid or dbsplitcode.
     */
    public String toString() {
        return "BaseBusinessModel(creator=" + this.getCreator() + ", createtime=" + this.getCreatetime() + ", modifier="
                        + this.getModifier() + ", modifytime=" + this.getModifytime() + ")";
    }
}
