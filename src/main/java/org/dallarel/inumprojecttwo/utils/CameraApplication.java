package org.dallarel.inumprojecttwo.utils;

import android.app.Application;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

/**
 * CameraXConfig.Provider를 구현해 CameraX에 Camera2 기반 기본 설정을 제공한다.
 */
public class CameraApplication extends Application implements CameraXConfig.Provider {

    /**
     * CameraX reads this only when this class is the app's declared Application.
     */
    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }
}
