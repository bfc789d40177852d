/*
 * Passes the system dark-mode flag straight to the view model's scheme handling.
 */
package com.ka1.app

internal fun MainActivity.applySystemScheme(sysDark: Boolean) {
    vm.applySystemScheme(sysDark)
}
