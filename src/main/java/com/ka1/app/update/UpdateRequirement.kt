/*
 * Result of requirementFor: no update, an optional update, or a forced update.
 */
package com.ka1.app.update

enum class UpdateRequirement { None, Optional, Forced }
