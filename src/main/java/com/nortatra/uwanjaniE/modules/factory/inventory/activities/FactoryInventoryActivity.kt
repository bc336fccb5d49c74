/*
 * Declares an empty abstract subclass of EnterpriseActivity that adds no members of its own.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory.activities

import com.nortatra.uwanjaniE.activities.EnterpriseActivity

abstract class FactoryInventoryActivity : EnterpriseActivity()
