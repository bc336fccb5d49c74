/*
 * Abstract stock base on SabianBase whose subclasses supply content as string arrays.
 */
package com.nortatra.uwanjaniE.models

import com.nortatra.uwanjani.structures.SabianBase

abstract class AnyStock  : SabianBase() {

    abstract fun getContentString(): Array<String>
}
