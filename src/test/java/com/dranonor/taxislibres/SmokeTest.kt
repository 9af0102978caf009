package com.dranonor.taxislibres

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun resourcesLoad() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        assertEquals("Taxis Libres", ctx.getString(R.string.app_name))
    }
}
