/*
 * Lists the events that decideUpdateGateAction reacts to when choosing the next step.
 */
package com.ka1.app.update

enum class UpdateGateTrigger { UserConfirmed, DownloadCompleted, PermissionReturned }
