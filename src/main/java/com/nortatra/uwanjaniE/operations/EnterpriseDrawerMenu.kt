/*
 * Drawer menu subclass whose menu content setup is left empty.
 */
package com.nortatra.uwanjaniE.operations

import com.nortatra.uwanjani.operations.SabianDrawerMenu

class EnterpriseDrawerMenu : SabianDrawerMenu() {
    override fun initMenuContent() {

    }
}
