package com.ka1.app.feature.scene.ui

/** Backup direction: export or import. */
private enum class BackupMode { Export, Import }
