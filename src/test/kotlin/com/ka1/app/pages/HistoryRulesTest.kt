/*
 * Checks history and folder rules on an AppViewModel built without an activity, switching users
 * through AuthService. It also checks the day-grouping and day-label functions with a fixed zone.
 */
package com.ka1.app.pages

import com.ka1.app.auth.AuthService
import com.ka1.app.auth.KaUser
import com.ka1.app.core.HistoryItem
import com.ka1.app.core.Lang
import com.ka1.app.feature.history.dayLabel
import com.ka1.app.feature.history.groupHistoryByDay
import com.ka1.app.vm.AppViewModel
import com.ka1.launcher.ScreenDriver
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HistoryRulesTest {
    private val item = HistoryItem(Lang.ZH, Lang.EN, "早上好", "Good morning")

    /**
     * Idling the main looper lets the view model's start-up work settle before the test acts.
     */
    private fun vm(): AppViewModel = AppViewModel(ScreenDriver.startApp()).also { ShadowLooper.idleMainLooper() }

    /**
     * A null id logs out to the guest. Any other id signs in a user whose e-mail is built from it,
     * then idles the looper so the view model sees the switch.
     */
    private fun signIn(id: String?) {
        if (id == null) AuthService.logout() else AuthService.applyUser(KaUser(id, "$id@example.com"))
        ShadowLooper.idleMainLooper()
    }

    /** History is kept per user: another account and the guest see their own, and it comes back. */
    @Test
    fun historyIsPerUserAndStamped() {
        val vm = vm()
        signIn("alice")
        vm.pushHistory(item)
        assertTrue(vm.history.value.single().at > 0)
        signIn("bob")
        assertTrue(vm.history.value.isEmpty())
        signIn(null)
        assertTrue(vm.history.value.isEmpty())
        signIn("alice")
        assertEquals("早上好", vm.history.value.single().src)
        // Leaves the guest signed in for whatever runs next.
        signIn(null)
    }

    /** Days run newest first by local date; labels name today, yesterday, this year, other years. */
    @Test
    fun dayGroupingAndLabels() {
        val zone = ZoneId.of("Asia/Shanghai")
        fun at(d: Int, h: Int) = ZonedDateTime.of(2024, 3, d, h, 0, 0, 0, zone).toInstant().toEpochMilli()
        // Grouping uses the given zone. 2 March 01:00 in Shanghai is 1 March 17:00 UTC, yet it
        // lands with the 23:00 record of 2 March, so that day holds two records.
        val days = groupHistoryByDay(listOf(item.copy(at = at(2, 1)), item.copy(at = at(1, 23)), item.copy(at = at(2, 23))), zone)
        assertEquals(listOf(LocalDate.of(2024, 3, 2), LocalDate.of(2024, 3, 1)), days.map { it.key })
        assertEquals(2, days[0].value.size)
        val today = LocalDate.of(2024, 3, 2)
        assertEquals(listOf("今天", "昨天", "1月5日", "2023年12月31日"),
            listOf(today, today.minusDays(1), LocalDate.of(2024, 1, 5), LocalDate.of(2023, 12, 31)).map { it.dayLabel(today) })
    }

    /** Folder actions match by id, so two folders of one name stay apart; favourites reuse one folder. */
    @Test
    fun foldersMatchById() {
        val vm = vm()
        vm.createFolder("工作")
        vm.addToNewFolder("工作", item)
        // createFolder's empty folder comes first and addToNewFolder's full one second, and both
        // are named 工作.
        val (empty, full) = vm.folders.value
        vm.removeFromFolder(empty.id, item)
        assertEquals(1, vm.folders.value[1].items.size)
        vm.deleteFolder(empty.id)
        assertEquals(listOf(full.id), vm.folders.value.map { it.id })
        // Two different items both land in one 默认收藏 folder.
        vm.addFavorite(item)
        vm.addFavorite(item.copy(src = "晚安"))
        assertEquals(2, vm.folders.value.single { it.name == "默认收藏" }.items.size)
    }
}
