// Stands for the Kotlin Android Extensions plugin's generated view properties of layout admin_filter_option_region.

package kotlinx.android.synthetic.main.admin_filter_option_region.view

import android.view.View
import com.beardedhen.androidbootstrap.BootstrapButton
import com.nortatra.uwanjani.R

val View.btn_AdminFilterOptionRegion: BootstrapButton get() = findViewById(R.id.btn_AdminFilterOptionRegion)
