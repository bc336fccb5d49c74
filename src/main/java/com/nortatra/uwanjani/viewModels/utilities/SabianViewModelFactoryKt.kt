/*
 * Lazy view model delegates for activities and fragments. On first access, ViewModelLazy looks in
 * the owner's viewModelStore. Only when no model of VM's class is stored there does it build one
 * through SabianViewModelFactory from the producer.
 */
@file:JvmName("SabianViewModelFactoryKt")

package com.nortatra.uwanjani.viewModels.utilities

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy

inline fun <reified VM : SabianViewModel> AppCompatActivity.sabianViewModels(
    noinline viewModelProducer: () -> VM
): Lazy<VM> {
    return ViewModelLazy(VM::class, { viewModelStore }, { SabianViewModelFactory(viewModelProducer) })
}

inline fun <reified VM : SabianViewModel> Fragment.sabianViewModels(
    noinline viewModelProducer: () -> VM
): Lazy<VM> {
    return ViewModelLazy(VM::class, { viewModelStore }, { SabianViewModelFactory(viewModelProducer) })
}
