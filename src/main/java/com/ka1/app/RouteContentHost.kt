/*
 * Binds one route to a route-rendering composable, giving a no-argument composable that renders
 * that route.
 */
package com.ka1.app

import androidx.compose.runtime.Composable

import com.ka1.app.navigation.AppRoute

internal class RouteContentHost(private val routeContent: @Composable (AppRoute) -> Unit, private val route: AppRoute):@Composable () -> Unit { @Composable override fun invoke() { routeContent(route) } }
