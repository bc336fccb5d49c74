package com.nortatra.uwanjani.adapters.dashboard.models
