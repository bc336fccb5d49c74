/*
 * Lets a type produce a CategoryType through write and accept one through read.
 */
package com.nortatra.uwanjani.structures.categories

interface ICategoryType {
    fun write(): CategoryType

    fun read(type: CategoryType)

}
