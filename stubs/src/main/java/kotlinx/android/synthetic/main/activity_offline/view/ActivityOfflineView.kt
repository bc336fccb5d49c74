// Stands for the Kotlin Android Extensions plugin's generated view properties of layout activity_offline.

package kotlinx.android.synthetic.main.activity_offline.view

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beardedhen.androidbootstrap.BootstrapButton
import com.nortatra.uwanjani.R

/**
 * Unlike the plugin's null, a missing view here throws NullPointerException.
 */
val View.tlb_SabianToolBar: Toolbar get() = findViewById(R.id.tlb_SabianToolBar)
val View.rcl_OfflineItems: RecyclerView get() = findViewById(R.id.rcl_OfflineItems)
val View.ll_OfflineSyncContainer: LinearLayout get() = findViewById(R.id.ll_OfflineSyncContainer)
val View.btn_OfflineSync: BootstrapButton get() = findViewById(R.id.btn_OfflineSync)
