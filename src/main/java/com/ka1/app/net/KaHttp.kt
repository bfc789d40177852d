package com.ka1.app.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** 全 App 共用 OkHttp，DNS 走 DirectRoute。 */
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
