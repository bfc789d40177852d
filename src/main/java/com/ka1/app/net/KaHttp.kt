package com.ka1.app.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The OkHttp client the whole app shares; DNS goes through DirectRoute. */
object KaHttp {
	/**
	 * Every request from this shared client resolves hosts through DirectRoute.
	 */
	val base: OkHttpClient =
		OkHttpClient.Builder()
			.dns(DirectRoute)
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build()
}
