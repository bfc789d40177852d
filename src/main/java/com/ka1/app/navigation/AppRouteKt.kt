/*
 * Decides how navigation behaves: depth ranks routes, navigationTarget and appRoute turn a
 * destination string or menu choice into a place to go, pageTransitionStyle picks the animation
 * from the state being left, and backAction picks what the back key does.
 */
@file:JvmName("AppRouteKt")

package com.ka1.app.navigation

import com.ka1.app.feature.mine.MineDestination

val AppRoute.depth: Int
  get() =
      when (this) {
        AppRoute.Home -> 0

        AppRoute.Feedback,
        AppRoute.Settings,
        AppRoute.Login,
        AppRoute.VoiceClone,
        AppRoute.LanguagePacks,
        AppRoute.Purchase,
        AppRoute.Terms,
        AppRoute.Privacy -> 1
      }

/**
 * Unknown strings fall back to Home, so "Settings" (wrong case) or an empty string both give Home.
 */
fun navigationTarget(destination: String): NavigationTarget =
    when (destination) {
      "settings" -> NavigationTarget.Route(AppRoute.Settings)
      "feedback" -> NavigationTarget.Route(AppRoute.Feedback)
      "login" -> NavigationTarget.Route(AppRoute.Login)
      "voiceclone" -> NavigationTarget.Route(AppRoute.VoiceClone)
      "history" -> NavigationTarget.Overlay(AppOverlay.History)
      "mine" -> NavigationTarget.Overlay(AppOverlay.Mine)
      else -> NavigationTarget.Route(AppRoute.Home)
    }

val MineDestination.appRoute: AppRoute?
  get() =
      when (this) {
        MineDestination.VoiceClone -> AppRoute.VoiceClone
        MineDestination.LanguagePacks -> AppRoute.LanguagePacks
        MineDestination.Purchase -> AppRoute.Purchase
        MineDestination.Feedback -> AppRoute.Feedback
        MineDestination.Settings -> AppRoute.Settings
        MineDestination.Terms -> AppRoute.Terms
        MineDestination.Privacy -> AppRoute.Privacy
        // PictureInPicture has no page of its own, so callers get null here.
        MineDestination.PictureInPicture -> null
      }

/**
 * Only the state being left matters: with no overlay open, the new page pushes in; from an open
 * overlay, it slides up as a sheet.
 */
fun pageTransitionStyle(
    from: NavigationSnapshot,
): PageTransitionStyle =
    if (from.overlay == AppOverlay.None) PageTransitionStyle.Push else PageTransitionStyle.SheetUp

fun backAction(
    route: AppRoute,
    overlay: AppOverlay,
    transitionInFlight: Boolean,
): BackAction =
    when {
      // Order matters: a running transition blocks back first, and a sub-page is left even while
      // an overlay is also open.
      transitionInFlight -> BackAction.Ignore
      route != AppRoute.Home -> BackAction.LeaveSubPage
      overlay == AppOverlay.History -> BackAction.DismissHistory
      else -> BackAction.DismissOverlay
    }
