/*
 * Declares how a view model holds an inventory subject. Nullable backing fields keep the resolved
 * subject and its JSON string, and ViewModelData fields publish them. initSubject resolves and
 * stores them, then afterInitSubject publishes them through postSubject.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.sources

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject

interface IInventorySubjectViewModel {
    var _subject: InventorySubject?
    var _subjectString: String?
    var subject: ViewModelData<InventorySubject>
    var subjectString: ViewModelData<String?>
    @Throws(Exception::class)
    fun initSubject(bundle: Bundle?, viewModel: SabianViewModel)
    fun afterInitSubject(viewModel: SabianViewModel)
    fun postSubject()
    fun getSubject(bundle: Bundle?): InventorySubject?
}
