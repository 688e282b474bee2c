package com.pelririx.android.stats

import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PelririxStatsTest {

    @Test
    fun customRevenueNameRules() {
        Host.start()
        for (name in listOf(" ", "a b", "a".repeat(256))) {
            assertThrows(name, IllegalArgumentException::class.java) {
                PelririxStats.dispatchCustomRevenueEvent(name)
            }
        }
    }
}
