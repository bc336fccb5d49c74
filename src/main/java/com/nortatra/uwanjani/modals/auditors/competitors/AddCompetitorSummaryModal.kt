/*
 * Builds a modal dialog for entering a competitor product (category, name, SKU value and unit,
 * price) against an optional parent SKU survey, and passes the result to a listener. On the first
 * call, show() inflates the layout through init, initElements and initAutoComplete. Every call
 * then builds a new SabianModal around that same view. Save runs submitCompetitor, which throws
 * SabianException on bad input; the message is displayed and the dialog stays open. Category picks
 * from the autocomplete popup come back through onPopupItemClicked, which records selectedCategory
 * so the submit step can reuse the picked object.
 */
package com.nortatra.uwanjani.modals.auditors.competitors

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.otaliastudios.autocomplete.Autocomplete
import com.otaliastudios.autocomplete.AutocompleteCallback
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary
import com.nortatra.uwanjaniE.adapters.autocomplete.ProductCategoryPresenter

/**
 * Acts as its own AutocompleteCallback, so the category field's popup reports picks back to this
 * instance.
 */
open class AddCompetitorSummaryModal(private val context: Context,
                                     private val parentSku: SabianProductSkuSurvey?,
                                     private val categorySearchList : List<SabianProductCategory>,
                                     private val listener : OnCompetitorAddedListener)
    : AutocompleteCallback<SabianProductCategory>{

    //indicate whether fields are mandatory and whether they should be displayed in the modal
    protected open val arePricesMandatory = false
    /**
     * These flags are first read in initElements, after construction, so subclass overrides take
     * effect there and in submitCompetitor.
     */
    protected open val areSkuValuesMandatory = true
    protected open val showPrices = true
    protected open val showSkuValues = true

    private var hasInitialized = false
    private var modal : SabianModal? = null
    protected lateinit var view : View
    /**
     * Computed once, on first read in initElements, while priceVisibility below is recomputed on
     * every read.
     */
    private val skuVisibility : Int by lazy{ if (showSkuValues) View.VISIBLE else View.GONE }
    /**
     * Evaluated once, when show first sets the title.
     */
    protected open val modalTitle : String by lazy { "New Competitor : ${parentSku?.description}" }
    private val priceVisibility : Int
        get() = if(showPrices) View.VISIBLE else View.GONE

    /**
     * Starts as a blank category and is replaced by the first search-list entry in
     * initAutoComplete, or later by a popup pick.
     */
    private var selectedCategory = SabianProductCategory()

    interface OnCompetitorAddedListener{
        fun onAdd(competitor : SabianProductCompetitorSummary)
    }

    /**
     * Called only from show while hasInitialized is false, so the view and its listeners are set
     * up once per instance.
     */
    protected open fun init(){
        view = LayoutInflater.from(context).inflate(R.layout.layout_modal_new_competitor_summary_item, null)
        initElements()
        //indicate this init was called so that
        //when 'show' is called you ensure you do not touch uninitialized data
        hasInitialized = true
    }

    protected open fun initElements(){

        // Hidden containers use GONE, so they take no space in the layout.
        view.findViewById<LinearLayout>(R.id.ll_CompetitorModalNewCompetitorSkuContainer).visibility = skuVisibility
        view.findViewById<LinearLayout>(R.id.ll_CompetitorModalNewCompetitorPriceContainer).visibility = priceVisibility

        view.findViewById<SabianCondensedText>(R.id.sct_CompetitorModalNewCompetitorSkuTitle)
            .text = if(!areSkuValuesMandatory) "Enter Sku (Optional)" else "Enter Sku"
        view.findViewById<SabianCondensedText>(R.id.sct_CompetitorModalNewCompetitorPriceTitle)
            .text = if(!arePricesMandatory) "Enter Price (Optional)" else "Enter Price"

        // Fields are prefilled only when a parent SKU exists, and the SKU fields only when SKU
        // values are mandatory.
        parentSku?.let{ k ->
            if(areSkuValuesMandatory) {
                // The pair's key fills the value field and its value fills the unit field.
                k.splitToValueAndUnit()?.let { skuData ->
                    view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorSkuUnit).text = skuData.value
                    view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorSkuValue).text = skuData.key.toString()
                }
            }
            view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorCategory).let { v ->
                k.product?.category?.let { c -> v.text = c.name }
            }
        }

        initAutoComplete()
    }

    protected fun initAutoComplete(){
        // Attaches the popup to the category control's inner edit text, with elevation 6 and a
        // white background, and suggests entries from categorySearchList.
        Autocomplete.on<SabianProductCategory>(view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorCategory).editText)
            .with(6f)
            .with(ColorDrawable(Color.WHITE))
            .with(ProductCategoryPresenter(context, categorySearchList))
            .with(this@AddCompetitorSummaryModal)
            .build()
        //ensure the category search list has an item
        //then assign the first item as the default selected category
        categorySearchList.firstOrNull()?.let{ k -> selectedCategory = k }
    }

    fun show(){

        // Because init runs only once, later calls reuse the same view and keep any text typed
        // earlier.
        if(!hasInitialized){ init() }

        // Any earlier modal is closed and dropped before a new one is built around the same view.
        modal?.let { k -> if(k.isShowing) k.dismiss() ; modal=null }
        modal = SabianModal(context).apply {
            setTitle(modalTitle)
            setOkayButtonText("Save")?.setCancelButtonText("Cancel")
            setView(this@AddCompetitorSummaryModal.view)
            // The dialog closes only if submitCompetitor returns normally; any exception keeps it
            // open and shows its message.
            setOnOkayClickListener {
                try {
                    submitCompetitor()
                    modal?.dismiss()
                }catch (e : Exception){ SabianUtilities.DisplayMessage(this@AddCompetitorSummaryModal.context, e.message) }
            }
        }
        modal?.show()
    }

    protected open fun submitCompetitor(){

        val competitor = SabianProductCompetitorSummary()
        val competitorProduct = SabianProduct()
        val competitorSku = SabianProductSku()

        // A typed name that differs from the selected category's name gets a new category object, so
        // the selected one, possibly an entry of categorySearchList, keeps its name.
        val categoryName = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorCategory).text
        // Also used when the field is still prefilled from the parent SKU and its name equals the
        // default selected category's name.
        var category = if(categoryName == selectedCategory.name) selectedCategory else SabianProductCategory()
        // The -1.0 default makes an empty or unparsable price fail the mandatory check further
        // down, while 0.0 is accepted when prices are optional.
        var price = if(arePricesMandatory) -1.0 else 0.0


        //try fill up values
        category.name = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorCategory).text
        competitorProduct.name = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorName).text
        // The raw unit is kept because competitorSku.name is overwritten below, and validation
        // must check the unit the user typed.
        val skuUnit = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorSkuUnit).text
        competitorSku.name = skuUnit
        // Text that is not an integer becomes 0; for example, "2.5" gives 0, which fails the
        // mandatory value check.
        competitorSku.value = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorSkuValue)
            .text.toIntOrNull() ?: 0

        var priceText = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorPrice).text
        // The default price is replaced only when the text parses; "abc" keeps -1.0 or 0.0.
        if(priceText != null) priceText.toDoubleOrNull()?.let{ p -> price = p }
        competitorSku.price = price
        // For example, value 500 and unit "ml" give "500 ml".
        competitorSku.name = "${competitorSku.value} ${competitorSku.name}"

        //do validations on what is filled

        if(SabianUtilities.IsStringEmpty(category.name)) throw SabianException("Please fill in category name")
        if(SabianUtilities.IsStringEmpty(competitorProduct.name)) throw SabianException("Please fill in competitor name")

        // When SKU values are optional, an empty unit and a value of 0 are both accepted.
        if(areSkuValuesMandatory){
            if(SabianUtilities.IsStringEmpty(skuUnit)){
                throw SabianException("Please fill in sku name")
            }
            if(competitorSku.value <= 0){
                throw SabianException("Please fill in sku value")
            }
        }
        // For example, with prices mandatory, "0" gives 0.0 and is rejected, just like a blank
        // field.
        if(arePricesMandatory && competitorSku.price<=0.0){
            throw SabianException("Please enter valid price")
        }

        //assign the values to the created objects

        competitorProduct.category = category
        // Objects are linked only after every check passes, so the listener never gets a partly
        // built competitor.
        competitorSku.product = competitorProduct
        competitor.category = category
        competitor.sku = competitorSku
        competitor.product = competitorProduct
        competitor.name = competitor.product?.name ?: ""
        // Defaults are applied before the listener sees the competitor.
        setDefaultSettings(competitor)
        listener.onAdd(competitor)
    }

    protected open fun setDefaultSettings(competitor: SabianProductCompetitorSummary){

        competitor.apply {
            setNextLocalID()
            isCustom = true
            // Parent links are set only when a parent SKU was given.
            parentSku?.let{ k ->
                setParentProduct(k.surveyableParent)
                setParentSku(k)
            }
        }

    }


    override fun onPopupVisibilityChanged(shown: Boolean) {}

    /**
     * Clears the typed query and writes the picked name into the control, so on submit the name
     * matches selectedCategory and the picked object is reused.
     */
    override fun onPopupItemClicked(editable: Editable, item: SabianProductCategory): Boolean {
        editable.clear()
        view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorCategory).text = item.name
        selectedCategory = item
        return true
    }
}
