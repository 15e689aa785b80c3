package com.commonsware.cwac.camera;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for cwac-camera's DeviceProfile: what the camera code needs to know about the device.
 * A build signed with test keys (as self-built custom ROMs are) counts as a custom ROM.
 */
public class DeviceProfile {
    private static DeviceProfile instance;
    private final boolean customRom;

    private DeviceProfile() {
        customRom = Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static synchronized DeviceProfile getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceProfile();
        }
        return instance;
    }

    public boolean isCustomRom() {
        return customRom;
    }
}
