/*
 * A region filter option. init reads the saved Region value as a number and uses -1 when it is
 * absent. The button opens a list modal of the regions given to setRegions, headed by an "All
 * Regions" entry with route ID -1. Picking an item stores that region's ID and shows its name, and
 * getFilter returns the ID under Region, or "-1".
 */
package com.nortatra.uwanjani.admin.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianRegion

import java.util.HashMap

import kotlinx.android.synthetic.main.admin_filter_option_region.view.*

class RegionFilter : BaseFilter(){

    private var regions = ArrayList<SabianRegion>()

    // The caller's list is kept by reference, so the "All Regions" entry inserted later also
    // appears in that list.
    fun setRegions(regions: ArrayList<SabianRegion>) {
        this.regions = regions
    }

    private var selectedRegion: SabianRegion? = null
    private var selectedRegionID: Long? = null
    private lateinit var view: View

    companion object {
        const val PARAM_REGION = "Region"
    }

    override fun init(context: Context, filterOptions: HashMap<String, String>)
    {
        super.init(context, filterOptions)
        // toLong throws NumberFormatException if the stored value is not numeric.
        this.selectedRegionID = if (filterOptions[PARAM_REGION] != null) filterOptions[PARAM_REGION]?.toLong() else -1
    }

    override fun getView(): View?
    {
        beforeViewDisplay()
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.admin_filter_option_region, null)
        initElements()
        afterViewDisplay()
        return view
    }

    private fun initElements()
    {
        view.btn_AdminFilterOptionRegion.setOnClickListener {
            val listModal = SabianListModal(context)
            // The "All Regions" entry is added only once, not on every click
            if (regions.firstOrNull()?.RouteID != -1L) {
                // The entry is inserted only when the first region's route ID is not -1, so
                // repeated clicks do not add it twice.
                regions.add( 0,
                    SabianRegion().setName("All Regions").setRouteID(-1)
                )
            }
            regions.forEach {
                region -> listModal.addListItem(SabianListModal.ListItem(region.name).setID(region.RouteID))
            }
            listModal.setTitle("Select Region")
            listModal.setOnListItemSelectedListener { item, _ ->
                val searchRegion = SabianRegion()
                searchRegion.RouteID = item.getID()
                // indexOf relies on SabianRegion's equals; searchRegion carries only a route ID,
                // so it matches only if equality compares route IDs.
                val index = regions.indexOf(searchRegion)
                if (index > -1){
                    selectedRegion = regions[index]
                    // The stored filter value is the region's ID, while the lookup above matched
                    // on RouteID.
                    selectedRegionID = if (selectedRegion != null) selectedRegion?.ID else -1
                    view.btn_AdminFilterOptionRegion.text = selectedRegion?.name
                } else SabianUtilities.DisplayMessage(context, "No region selected")
            }
            listModal.show()
        }
    }

    /** This method retrieves selected filter options **/
    override fun getFilter(): HashMap<String, String> {
        val filter = HashMap<String, String>()
        // No selection, or a null ID, yields "-1".
        filter[PARAM_REGION] = selectedRegionID?.toString() ?: "-1"
        return filter
    }

    override fun getID(): String = "REGION_FILTER :)"
}
