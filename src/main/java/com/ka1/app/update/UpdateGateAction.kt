/*
 * Lists the outcomes that decideUpdateGateAction can choose for the install gate.
 */
package com.ka1.app.update

enum class UpdateGateAction { None, StartDownload, RequestInstallPermission, InstallReady }
