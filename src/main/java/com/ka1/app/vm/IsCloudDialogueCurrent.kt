package com.ka1.app.vm

/**
 * True while a cloud dialogue callback bound to [expected] (the mode generation at its start) still
 * belongs to the running session: cloud still selected and no mode or language switch since.
 */
fun isCloudDialogueCurrent(expected: Int, vm: AppViewModel): Boolean =
    acceptCloudDialogueCallback(expected, vm.modeSwitchGeneration, vm._cloudMode.value)
