// Stands for the Kotlin Android Extensions plugin's generated view properties of layout admin_filter_option_date.

package kotlinx.android.synthetic.main.admin_filter_option_date.view

import android.view.View
import com.beardedhen.androidbootstrap.BootstrapButton
import com.nortatra.uwanjani.R

val View.btn_AdminFilterOptionDateFrom: BootstrapButton get() = findViewById(R.id.btn_AdminFilterOptionDateFrom)
val View.btn_AdminFilterOptionDateTo: BootstrapButton get() = findViewById(R.id.btn_AdminFilterOptionDateTo)
