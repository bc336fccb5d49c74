/*
 * Builds receipt-printer markup text from a SaleReceiptRecord, using [L], [C] and [R] alignment
 * tags with inline font and qrcode tags. The caller sets the optional header fields after
 * construction and then calls build(). build() walks the header, invoice details, item rows from
 * items, totals, payments and an optional QR code. It adds each line through the private String
 * extensions at the bottom, which append newlines and divider rows. testBuild() and testBody give
 * a fixed sample print, and equality depends on the receipt alone.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

class ReceiptPrintBody(var receipt: SaleReceiptRecord) {
    /**
     * The header fields start as an empty title and null address, phone and taxPin in init; a
     * header line is printed only for those that are non-empty when build() runs.
     */
    var title : String
    var address : String?
    var phone : String?
    var taxPin : String?

    var useCompanyPinAsTaxPin : Boolean

    var isTest = false

    /**
     * Interpolated only by testBuild(); build() ignores both test strings.
     */
    var testText = "This is a test"

    var testTitle = "Test Print"

    init {
        this.title = ""
        address = null
        phone = null
        taxPin = null

        useCompanyPinAsTaxPin = false
    }

    fun build(includeQRCodeIfAny : Boolean = true) : String {
        val lines = arrayListOf<String>()

        // With useCompanyPinAsTaxPin set, taxPin wins and receipt.invoicePin is used only when
        // taxPin is null; an empty taxPin still wins, and the Pin line is then skipped by the
        // emptiness check below.
        val pin = if (useCompanyPinAsTaxPin) (taxPin ?: receipt.invoicePin) else receipt.invoicePin

        val titleParts = arrayOf(title, address, phone)
            .filterNot { SabianUtilities.IsStringEmpty(it) }
            .toTypedArray()
        val isArranged = titleParts.isNotEmpty()
        val isTitle = !SabianUtilities.IsStringEmpty(title)
        // For example, a title alone gives one part with isTitle true, so no extra divider is
        // added because the title already carries one; a title plus a phone gives two parts, so
        // the divider is added.
        val isArrangedMultiple = titleParts.size > 1

        if (isTitle) {
            lines += "[C]<b><font size='normal'>${title}</font></b>".withDivider(true)
        }
        if (!SabianUtilities.IsStringEmpty(address)) {
            lines += "[C]<font size='normal'>${address}</font>".withNewPrintLine()
        }
        if (!SabianUtilities.IsStringEmpty(phone)) {
            lines += "[C]<font size='normal'>Telephone : ${phone}</font>".withNewPrintLine()
        }
        // Separate the header from the invoice details unless only a title was printed (it has its own divider)
        if (isArranged && (isArrangedMultiple || !isTitle)) {
            lines += "".withDividerWithoutNewLine()
        }

        lines += "[L]Invoice :  #${receipt.number}".withNewPrintLine()

        if (!SabianUtilities.IsStringEmpty(pin)) {
            lines += "[L]Pin : ${pin}".withNewPrintLine()
        }
        // A null dateCreated still prints the label, with nothing after it.
        lines += "[L]DateTime : ${receipt.dateCreated?.toString("yyyy-MM-dd HH:mm:ss") ?: ""}".withNewPrintLine()

        receipt.wareHouse?.let {
            lines += "[L]Depot : ${it.name}".withNewLine()
        }

        // Prints the customer's name when the customer object is present, otherwise falls back to
        // the raw customerID.
        lines += "[L]${receipt.customer?.let {
            "Customer : ${it.name}"
        } ?: "Customer ID : ${receipt.customerID}"}".withDivider()

        // items is rebuilt from the receipt on each access, and each product takes two rows: its
        // title, then quantity times unit price with the total right-aligned.
        for (item in items) {
            lines += "[L]${item.title}".withNewPrintLine()
            lines += "[L]${item.quantity} x ${item.price} [R]${item.total}".withNewPrintLine()
        }

        lines += "".withDividerWithoutNewLine()

        lines += "[L]TOTAL ITEMS : [R]${receipt.totalQuantity}".withDivider()

        lines += "[L]SUB TOTAL : [R]${receipt.totalBeforeTax.toPricePlainString()}".withNewPrintLine()
        lines += "[L]VAT : [R]${receipt.totalTax.toPricePlainString()}".withNewPrintLine()
        lines += "[L]TOTAL : [R]${receipt.totalAfterTax.toPricePlainString()}".withDivider()

        // Paid and change rows appear only when the receipt reports change.
        if (receipt.hasChange()) {
            lines += "[L]TOTAL PAID : [R]${receipt.totalPaid.toPricePlainString()}".withNewPrintLine()
            lines += "[L]CHANGE : [R]${receipt.change.toPricePlainString()}".withDivider()
        }


        // The whole payment section, including its closing divider, is skipped for a null or empty
        // list.
        receipt.paymentTypes?.let { paymentTypes ->
            if (paymentTypes.isNotEmpty()) {
                lines += "[L]Payment Details".withNewPrintLine()
                paymentTypes.forEach {
                    lines += "[L]${it.title} [R]${it.amount.toPricePlainString()}".withNewPrintLine()
                }
                lines += "".withDividerWithoutNewLine()
            }
        }

        lines += "[L]PRICES INCLUSIVE OF VAT WHERE APPLICABLE".withDivider()

        if (includeQRCodeIfAny) {
            if (!SabianUtilities.IsStringEmpty(receipt.taxSignatureURL)) {
                // This row ends in a bare newline, and three blank [L] rows follow the code.
                lines += "[C]<qrcode>${receipt.taxSignatureURL}</qrcode>\n"
                lines += "[L]".withNewPrintLine()
                lines += "[L]".withNewPrintLine()
                lines += "[L]".withNewPrintLine()
            }
        }
        lines += "[L]".withNewPrintLine()

        return lines.toString("")
    }


    data class ProductItem(
        var title: String,
        var subTitle: String,
        var quantity: Int,
        var price : String,
        var total : String
    )

    private val limitChars = 25

    /**
     * A null receiptItems yields an empty list, and prices are formatted to strings here so
     * build() only interpolates them.
     */
    val items get() = receipt.receiptItems?.map {
        ProductItem(
            it.toCategoryAndProductAndSkuString(true, true),
            it.sku?.name ?: "",
            it.quantity,
            (it.unitPrice).toPricePlainString(),
            (it.totalPriceAfterTax).toPricePlainString()
        )
    } ?: emptyList()

    /**
     * Independent of the receipt; trimIndent strips the shared indentation so each tag starts its
     * row.
     */
    fun testBuild() : String {
        return """
        [L]
        [C]<u><font size='big'>$testTitle</font></u>
        [L]
        [C]================================
        [L]
        [L]<b>$testText</b>
        [C]--------------------------------
        """.trimIndent()
    }


    /**
     * Only the receipt is compared, so two bodies with different titles or pins are equal;
     * hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReceiptPrintBody

        if (receipt != other.receipt) return false

        return true
    }

    override fun hashCode(): Int {
        return receipt.hashCode()
    }

    companion object {
        /**
         * Returns a new body and record on each access.
         */
        val testBody : ReceiptPrintBody get() {
            val record = SaleReceiptRecord()
            record.invoiceID = record.nextOfflineID
            record.ID = record.nextOfflineID
            val body = ReceiptPrintBody(record)
            body.isTest = true
            return body
        }
    }

}

/**
 * Gives the same result as withNewLine.
 */
private fun String.withNewPrintLine() : String = "${this}\n"

private fun String.withNewPrintDoubleLine() : String = "${this}\n[L]\n"

/**
 * Unlike withDivider, no newline is placed between the text and the divider row, so calling it on
 * an empty string produces just the divider.
 */
private fun String.withDividerWithoutNewLine(isDoubleDivider : Boolean = false) : String =
    "${this}[C]${if (isDoubleDivider) "================================" else "----------------------------"}\n"

private fun String.withDivider(isDoubleDivider : Boolean = false) : String =
    "${this}\n[C]${if (isDoubleDivider) "================================" else "----------------------------"}\n"

private fun String.withDividerAndSpace(isDoubleDivider : Boolean = false) : String =
    "${this}\n[C]${if (isDoubleDivider) "================================" else "----------------------------"}\n[L]\n"

private fun String.withNewLine() : String = "${this}\n"

private fun String.withNewDoubleLine() : String = "${this}\n\n"
