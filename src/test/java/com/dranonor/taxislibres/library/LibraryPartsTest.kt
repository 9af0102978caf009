package com.dranonor.taxislibres.library

import com.dranonor.taxislibres.useHms
import com.google.firebase.FirebaseOptions
import com.vividsolutions.jts.algorithm.LineIntersector
import com.vividsolutions.jts.noding.snapround.SnapRounder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.noding.NodedSegmentString
import org.locationtech.jts.noding.SegmentString
import org.xms.f.FirebaseApp
import org.xms.f.iid.Utils
import org.norvevik.g.utils.GlobalEnvSetting
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The two library parts of the first commit, called as a caller would. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun adapterGivesTheTokenOfTheFamilyTheDeviceRuns() {
        val gmsToken = Utils.getInstanceToken(Utils.getInstanceIdInstance(app), Utils.getSenderIdOrAppId())
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken("YOUR_GMS_SENDER_ID", "FCM"), gmsToken)
        assertTrue(Utils.getMessagingInstance(app).gInstance is com.google.firebase.messaging.FirebaseMessaging)
        val gApp = com.google.firebase.FirebaseApp.initializeApp(app,
            FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").build())
        assertTrue(FirebaseApp.isInstance(FirebaseApp(gApp, null)))
        assertFalse(FirebaseApp.isInstance("not a wrapper"))

        useHms()
        assertTrue(GlobalEnvSetting.isHms())
        val hmsToken = Utils.getInstanceToken(Utils.getInstanceIdInstance(app), Utils.getSenderIdOrAppId())
        assertEquals(com.huawei.hms.aaid.HmsInstanceId.getInstance(app).getToken("YOUR_HMS_APP_ID", "HCM"), hmsToken)
        assertNotNull(Utils.getMessagingInstance(app).hInstance)
        assertTrue(FirebaseApp.isInstance(FirebaseApp(null, Any())))
    }

    @Test
    fun snapRounderNodesCrossingLines() {
        val rounder = SnapRounder()
        rounder.setLineIntersector(LineIntersector())
        val lines = listOf(
            NodedSegmentString(arrayOf(Coordinate(0.0, 0.0), Coordinate(10.0, 10.0)), null),
            NodedSegmentString(arrayOf(Coordinate(0.0, 10.0), Coordinate(10.0, 0.0)), null)
        )
        val noded = rounder.node(lines).map { it as SegmentString }
        assertEquals(4, noded.size)
        assertTrue(noded.all { s -> (0 until s.size()).any { s.getCoordinate(it).equals2D(Coordinate(5.0, 5.0)) } })
    }
}
