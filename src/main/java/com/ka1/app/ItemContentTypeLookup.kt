/*
 * Maps an index to its item's content type; a bad index throws.
 */
package com.ka1.app

internal class ItemContentTypeLookup(private val contentType:(Any)->Any?, private val items: List<Any>):(Int)->Any? { override fun invoke(index: Int):Any? = contentType(items[index]) }
