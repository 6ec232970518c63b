package com.selretor.loco2

import android.content.Context
import android.provider.Settings
import androidkeystore.AndroidKeyStoreProvider
import com.selretor.loco2.util.DeviceId
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DeviceIdTest : AppTest() {
    @Test
    fun deviceIdIsRandomAndKeptUntilANewDevice() {
        val context = RuntimeEnvironment.getApplication()
        val id = DeviceId(context).getUuid()
        UUID.fromString(id)
        assertEquals(globals.deviceId, id)
        assertEquals(id, DeviceId(context).getUuid())

        AndroidKeyStoreProvider.install()
        context.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit()
        val newId = DeviceId(context).getUuid()
        UUID.fromString(newId)
        assertNotEquals(id, newId)

        // a stored key that no longer decrypts gives the device's own Android id
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        context.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().putString("security_key", "AAAA").commit()
        assertEquals("9774d56d682e549c", DeviceId(context).getUuid())
    }
}
