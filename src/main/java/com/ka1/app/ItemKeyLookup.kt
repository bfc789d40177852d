/*
 * Maps an index to its item's key; a bad index throws.
 */
package com.ka1.app

internal class ItemKeyLookup(private val key:(Any)->Any, private val items: List<Any>):(Int)->Any { override fun invoke(index: Int):Any = key(items[index]) }
