/*
 * Describes one dashboard button, which HolderDashboardAction reads when its row is bound. The
 * setters return this, so an action can be built in one chain. Identity rests on ID alone, and
 * equals and hashCode use nothing else. copyFrom merges the non-null fields of a newer action into
 * an existing one.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.models

import com.nortatra.uwanjani.controls.SabianButtonCard.ButtonType

class DashboardAction : Cloneable {
    var ID : String = ""
    var title : String? = null
    var vectorIcon : Int? = null
    var vectorColor : Int? = null
    var onClickAction : ((action : DashboardAction) -> Unit)? = null
    var onDisableClickAction : ((action: DashboardAction)-> Unit)? = null
    /**
     * Nullable so that copyFrom can tell an unset value apart from false. It starts as true.
     */
    var isEnabled : Boolean? = true
    var type : ButtonType? = null
    var position = 0

    constructor(){}

    constructor(ID: String) : this() {
        this.ID = ID
    }

    constructor(
            ID: String,
            title: String,
            vectorIcon: Int?,
            vectorColor: Int? = null) : this(ID) {
        this.title = title
        this.vectorIcon = vectorIcon
        this.vectorColor = vectorColor
    }

    /**
     * Passes an empty ID, so every action built this way shares one ID and compares equal until
     * setID gives it its own.
     */
    constructor(title: String, icon: Int?, color: Int? = null) : this("",title,icon,color)


    /**
     * When applyToDisabled is true, the same callback also becomes the disabled-click action.
     */
    fun setOnClickAction(action: ((action: DashboardAction) -> Unit)?, applyToDisabled: Boolean = false) : DashboardAction{
        this.onClickAction = action
        if(applyToDisabled){
            setOnDisableClickAction(action)
        }
        return this
    }
    fun setOnDisableClickAction(action: ((action: DashboardAction) -> Unit)?) : DashboardAction{
        this.onDisableClickAction = action
        return this
    }
    fun setIsEnabled(isEnabled : Boolean) : DashboardAction{
        this.isEnabled = isEnabled
        return this
    }
    fun setButtonType(type : ButtonType) : DashboardAction{
        this.type = type
        return this
    }

    fun setIsSuccess(isSuccess : Boolean) : DashboardAction{
        this.type = if(isSuccess) ButtonType.SUCCESS else ButtonType.NORMAL
        return this
    }

    fun setID(id : String) : DashboardAction{
        this.ID = id
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy, so the clone shares the same callback lambdas.
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DashboardAction
        if (ID != other.ID) return false
        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    /**
     * Only the non-null fields of newAction are copied, and ID, vectorColor and position are never
     * changed here. For example, DashboardAction().setIsEnabled(false) has a null title, icon,
     * type and callbacks, so merging it only turns isEnabled off and keeps everything else.
     */
    fun copyFrom(newAction : DashboardAction){
        if(newAction.onClickAction != null){
            this.onClickAction = newAction.onClickAction
        }
        if(newAction.onDisableClickAction != null){
            this.onDisableClickAction = newAction.onDisableClickAction
        }
        if(newAction.title != null){
            this.title = newAction.title
        }
        if(newAction.isEnabled != null){
            this.isEnabled = newAction.isEnabled
        }
        if(newAction.vectorIcon != null){
            this.vectorIcon = newAction.vectorIcon
        }
        if(newAction.type != null){
            this.type = newAction.type
        }
    }

}
