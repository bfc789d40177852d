/*
 * Key or content-type function that returns null for every item.
 */
package com.ka1.app

internal class NullItemKey:(Any)->Any? { override fun invoke(item: Any):Any? = null }
