/*
 * Default subject handling that asks the hosting view model to resolve the subject from a bundle
 * and stores it with its person object's JSON. Both values are later posted to observers, so
 * initSubject must succeed before afterInitSubject for non-null values to reach them.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.sources

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject

class InventorySubjectViewModelImpl: IInventorySubjectViewModel {
    override var _subject: InventorySubject? = null
    override var _subjectString: String? = null
    override var subject: ViewModelData<InventorySubject> = ViewModelData()
    override var subjectString: ViewModelData<String?> = ViewModelData()

    @Throws(SabianException::class)
    override fun initSubject(bundle: Bundle?, viewModel: SabianViewModel) {
        // The hosting view model resolves the subject from the bundle
        _subject = (viewModel as IInventorySubjectViewModel).getSubject(bundle)
        // The string is null when the subject or its personObject is null.
        _subjectString = _subject?.personObject?.toJson()

        // The check comes after both fields are assigned, so a failed call leaves both fields
        // null.
        if(_subject == null)
            throw SabianException("No subject selected")
    }

    override fun afterInitSubject(viewModel: SabianViewModel) {
        postSubject()
    }

    override fun postSubject() {
        subject.postValue(_subject)
        subjectString.postValue(_subjectString)
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        // This default returns null, so initSubject throws if the host's getSubject ends up here.
        return null
    }
}
