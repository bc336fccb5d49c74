/*
 * Base activity for inventory screens that keeps the latest inventory subject and its string form
 * from the view model. It retitles the action bar each time a subject arrives, and subclasses
 * change that title through getMenuTitle.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities

import android.os.Bundle
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.sources.IInventorySubjectViewModel

open class InventoryActivity : EnterpriseActivity() {

    companion object {
        const val PARAM_PERSON_ID = "ParamPersonID"
    }

    protected var inventorySubject: InventorySubject? = null
    protected var inventorySubjectString: String? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
    }

    override fun registerDefaultObservers(viewModel: SabianViewModel) {
        super.registerDefaultObservers(viewModel)
        // Only view models implementing IInventorySubjectViewModel feed the subject. For any other
        // view model both fields stay null and the title is never changed here.
        if (viewModel is IInventorySubjectViewModel) {
            viewModel.subject.observe(this) { given ->
                inventorySubject = given
                onSubjectLoad(given)
            }
            viewModel.subjectString.observe(this) { given ->
                inventorySubjectString = given
            }
        }
    }

    protected open fun onSubjectLoad(subject: InventorySubject?) {
        changeMenuTitle(subject)
    }

    //Override this to show a custom menu title
    protected open fun getMenuTitle(subject: InventorySubject?): String {
        // A null subject or null names gives an empty title, which replaces whatever title was
        // shown before.
        return subject?.names ?: ""
    }

    protected open fun changeMenuTitle(subject: InventorySubject?) {
        supportActionBar?.setTitle(getMenuTitle(subject))
    }
}
