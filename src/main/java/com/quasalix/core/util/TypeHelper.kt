package com.quasalix.core.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object TypeHelper {
    /**
     * The first type argument that the nearest parameterized superclass of cls gives, e.g. Foo for
     * an `object : JsonResponseHandler<Foo>()`.
     */
    fun <T> resolveType(cls: Class<*>): Type {
        var type: Type? = cls.genericSuperclass
        while (type != null && type !is ParameterizedType) {
            type = (type as? Class<*>)?.genericSuperclass
        }
        return (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
    }
}
