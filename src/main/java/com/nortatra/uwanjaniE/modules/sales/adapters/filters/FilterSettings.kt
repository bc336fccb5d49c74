package com.nortatra.uwanjaniE.modules.sales.adapters.filters
