package com.ka1.app.feature.scene.ui

/** Backup direction: export or import. */
internal enum class BackupMode { Export, Import }
