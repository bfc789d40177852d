/*
 * Opens the purchase page from the Mine sheet and checks that it reports in-app purchase as
 * unavailable, shows the backend's cloud balance in minutes and offers no buy button.
 */
package com.ka1.app.more

import com.ka1.stubs.StubServers
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /** This build sells nothing: the page shows the server's balance and offers no purchase. */
    @Test
    fun showsUnpaidAndSellsNothing() {
        val email = "purchase-user@example.com"
        val d = openFromMine("购买时长", email)
        assertTrue(d.texts().toString(), d.waitFor { d.has("当前版本未开通应用内购买") })
        // The backend stores seconds and the page shows whole minutes by integer division, so 1800
        // seconds reads as 30 分钟.
        assertTrue(d.texts().toString(), d.has("当前云端时长：${StubServers.backend.userJson(email).getInt("seconds") / 60} 分钟"))
        assertFalse(d.texts().toString(), d.has("立即购买"))
    }
}
