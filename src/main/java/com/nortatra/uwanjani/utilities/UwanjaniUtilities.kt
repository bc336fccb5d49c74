package com.nortatra.uwanjani.utilities

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException

/*
Cast your object of class to another. It cannot be a subclass of the same other object
c is the base class/object you are trying to cast
D is the new class of the object
 */
@Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
inline fun <reified D> castFromClass(c: Any) : D {
    val fields = mutableListOf<Field>()

    val clz = D::class.java

    fields.addAll(c::class.java.declaredFields)

    val values = mutableListOf<Any>()
    fields.forEach {
        it.isAccessible = true
        // A null field is passed as a plain Any(), which only fits a parameter typed Any.
        values.add(it.get(c) ?: Any())
        it.isAccessible = false
    }

    // Values go in the order getDeclaredFields returns them, so the first declared constructor
    // must match that count, order and type.
    return clz.declaredConstructors[0].newInstance(*values.toTypedArray()) as D
}
