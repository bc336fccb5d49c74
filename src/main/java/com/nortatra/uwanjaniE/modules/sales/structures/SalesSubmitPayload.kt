/*
 * Collects the totals, payment types, signatures, remarks and delivery details of a sale through
 * plain setters, then turns them into string parameters for submission. getParams flattens
 * everything to strings: numbers through toString, signature bitmaps as Base64, payment types as
 * JSON, nulls as empty strings and the pay-on-delivery flag as "1" or "0". getHasLaterDelivery and
 * getDeliveryDateTime read only the delivery fields, and the latter returns null when the joined
 * value does not parse.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

import android.graphics.Bitmap

import com.google.common.base.Joiner
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.structures.ProductPaymentType

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class SalesSubmitPayload {

    private var totalCost: Double = 0.0
    private var totalUnits: Int = 0
    private var totalPaid: Double = 0.0
    private var paymentTypes: List<ProductPaymentType> = emptyList()
    private var signature: Bitmap? = null
    private var remarks: String? = null
    private var isPayOnDelivery = false
    private var deliveryDate: String? = null
    private var deliveryTime: String? = null
    private var customerSignature: Bitmap? = null

    fun getTotalCost(): Double {
        return totalCost
    }

    fun setTotalCost(totalCost: Double) {
        this.totalCost = totalCost
    }

    fun getTotalUnits(): Int {
        return totalUnits
    }

    fun setTotalUnits(totalUnits: Int) {
        this.totalUnits = totalUnits
    }

    fun getTotalPaid(): Double {
        return totalPaid
    }

    fun setTotalPaid(totalPaid: Double) {
        this.totalPaid = totalPaid
    }

    fun getSignature(): Bitmap? {
        return signature
    }

    fun setSignature(signature: Bitmap?) {
        this.signature = signature
    }

    fun getCustomerSignature(): Bitmap? {
        return customerSignature
    }

    fun setCustomerSignature(customerSignature: Bitmap?) {
        this.customerSignature = customerSignature
    }

    fun getPaymentTypes(): List<ProductPaymentType> {
        return paymentTypes
    }

    fun setPaymentTypes(paymentTypes: List<ProductPaymentType>) {
        this.paymentTypes = paymentTypes
    }

    fun isPayOnDelivery(): Boolean {
        return isPayOnDelivery
    }

    fun setPayOnDelivery(payOnDelivery: Boolean) {
        isPayOnDelivery = payOnDelivery
    }

    fun getRemarks(): String? {
        return remarks
    }

    fun setRemarks(remarks: String?) {
        this.remarks = remarks
    }

    fun getDeliveryDate(): String? {
        return deliveryDate
    }

    fun setDeliveryDate(deliveryDate: String?) {
        this.deliveryDate = deliveryDate
    }

    fun getDeliveryTime(): String? {
        return deliveryTime
    }

    fun setDeliveryTime(deliveryTime: String?) {
        this.deliveryTime = deliveryTime
    }

    /**
     * Every key is always present, so the receiver sees empty strings rather than missing fields.
     * For example, a totalCost of 1500.0 is sent as "1500.0".
     */
    fun getParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.put("totalAmount", totalCost.toString() + "")
        params.put("totalItems", totalUnits.toString() + "")
        params.put("totalPaid", totalPaid.toString() + "")
        var signatureEncoded: String = ""
        if (signature != null) {
            // The explicit cast is needed because a mutable property cannot be smart-cast after a
            // null check. A null result from the encoder also falls back to an empty string.
            signatureEncoded = SabianUtilities.getImageToBase64(signature as Bitmap, 100) ?: ""
        }

        params.put("signature", signatureEncoded)

        var customerSignatureEncoded: String = ""
        if (customerSignature != null) {
            customerSignatureEncoded = SabianUtilities.getImageToBase64(customerSignature as Bitmap, 100) ?: ""
        }

        params.put("customerSignature", customerSignatureEncoded)
        // Gson writes an empty list as "[]", never as an empty string.
        val paymentTypesEncoded = SabianUtilities.GetStandardGson().toJson(paymentTypes)
        params.put("paymentTypes", paymentTypesEncoded)

        params.put("remarks", if (remarks == null) "" else remarks!!)
        params.put("deliveryDate", if (deliveryDate == null) "" else deliveryDate!!)
        params.put("deliveryTime", if (deliveryTime == null) "" else deliveryTime!!)
        params.put("payOnDelivery", if (isPayOnDelivery) "1" else "0")
        return params
    }

    /**
     * True if either field is not empty according to SabianUtilities.IsStringEmpty, so a date
     * alone or a time alone is enough.
     */
    fun getHasLaterDelivery(): Boolean {
        return (!SabianUtilities.IsStringEmpty(deliveryDate)
                || !SabianUtilities.IsStringEmpty(deliveryTime))
    }

    /**
     * Joins date and time with "T" after turning "p.m." into "PM" and stripping spaces from the
     * time, so date D with time "10:30 p.m." gives "DT10:30PM", read as 22:30.
     */
    fun getDeliveryDateTime(): DateTime? {
        // A null date or time becomes an empty string here, so the joiner never sees a null.
        val deliveryDateList = ArrayList<String>()
        deliveryDateList.add(if (deliveryDate == null) "" else deliveryDate!!)
        val str = if (deliveryTime == null) "" else deliveryTime!!
        // Removing every space also turns "10:30 PM" into "10:30PM", which is the form the 12-hour
        // pattern expects.
        val strNew = str.replace("p.m.", "PM").replace(" ", "")
        deliveryDateList.add(strNew)
        // Joiner puts "T" between the two parts even when one of them is empty.
        val deliveryDateString = Joiner.on("T").join(deliveryDateList)

        try {
            // A "PM" time is read on the 12-hour clock; a picked "HH:mm" time stays ISO.
            return if (strNew.endsWith("PM")) DateTimeFormat.forPattern("yyyy-MM-dd'T'h:mma").withLocale(Locale.ENGLISH).parseDateTime(deliveryDateString)
            else DateTime.parse(deliveryDateString)
        } catch (e: Exception) {
            // Any parse failure is logged with the string that was tried and then swallowed.
            // Control falls through to the null return below.
            SabianUtilities.WriteLog("Could not convert date " + e.message + " from " + deliveryDateString)
            e.printStackTrace()
        }

        return null
    }
}
