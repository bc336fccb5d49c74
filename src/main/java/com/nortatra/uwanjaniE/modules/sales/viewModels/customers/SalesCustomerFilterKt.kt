package com.nortatra.uwanjaniE.modules.sales.viewModels.customers
