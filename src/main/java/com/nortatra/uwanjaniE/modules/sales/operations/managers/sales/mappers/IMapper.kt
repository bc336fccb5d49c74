/*
 * Mapper contract for sale records, where mapping one record delegates to the list version.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers

import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord

interface IMapper<T : SaleRecord> {
    fun mapTo(record: T) {
        this.mapTo(listOf(record))
    }

    fun mapTo(list: List<T>)
}
