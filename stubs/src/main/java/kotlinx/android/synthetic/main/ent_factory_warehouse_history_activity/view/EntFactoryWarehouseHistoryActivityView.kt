// Stands for the Kotlin Android Extensions plugin's generated view properties of layout ent_factory_warehouse_history_activity.

package kotlinx.android.synthetic.main.ent_factory_warehouse_history_activity.view

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R

/**
 * Each property looks its view up again on every read. A layout without the id throws here,
 * because every getter is declared non-null. The plugin's properties have platform types, so they
 * give null instead.
 */
val View.rcl_FactoryWarehouseHistoryItems: RecyclerView get() = findViewById(R.id.rcl_FactoryWarehouseHistoryItems)
val View.rll_MainFactoryHistoryContainer: RelativeLayout get() = findViewById(R.id.rll_MainFactoryHistoryContainer)
val View.sbt_FactoryWarehouseHistoryDateFrom: SabianButtonText get() = findViewById(R.id.sbt_FactoryWarehouseHistoryDateFrom)
val View.sbt_FactoryWarehouseHistoryDateTo: SabianButtonText get() = findViewById(R.id.sbt_FactoryWarehouseHistoryDateTo)
