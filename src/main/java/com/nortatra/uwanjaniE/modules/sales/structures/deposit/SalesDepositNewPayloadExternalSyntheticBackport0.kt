/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.deposit

class SalesDepositNewPayloadExternalSyntheticBackport0 {
}
