package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.competitors
