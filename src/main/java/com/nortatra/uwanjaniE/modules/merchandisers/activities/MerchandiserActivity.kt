/*
 * Marks screens as merchandiser screens while inheriting all behaviour from SalesActivity.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities

import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity

abstract class MerchandiserActivity : SalesActivity()
