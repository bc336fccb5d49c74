/*
 * Reuses the sales main screen for merchandisers. The only change is removing the "sales" drawer
 * group after the parent builds the menus.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels

import android.app.Application
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel

class MerchandiserMainViewModel(app: Application) : SalesMainViewModel(app) {

    override fun initDrawerMenus() {
        super.initDrawerMenus()

        drawerMenu.deleteGroup("sales", false)


    }
}
