package com.ka1.launcher

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * The README's start command: runs [LaunchSession] under Robolectric (KaApp + MainActivity against
 * the stand-in servers). Arguments name controls to tap in order; commas also separate them.
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        // The session runs in Robolectric's sandbox class loader, so it reads the taps from a property.
        System.setProperty(LaunchSession.TAPS, args.joinToString(","))
        val result = JUnitCore().run(LaunchSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // The stand-in servers keep non-daemon threads alive.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
