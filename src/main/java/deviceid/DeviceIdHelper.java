/*
 * Supplies a persistent push device id. getDeviceId returns the value kept in PushPreferences,
 * creating and storing one on first use. setDeviceId overwrites it and generates a value for null
 * or empty input. Generation takes the base id from CynoVio and, if the manifest declares a salt,
 * turns the base id and salt into a name-based UUID.
 */
package deviceid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVio;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdHelper {
    private static final String TAG = "DeviceId";

    /**
     * Manifest meta-data key whose string value readSalt returns as the salt.
     */
    private static final String SALT_META_KEY = "com.cynovio.sdk.push.deviceId.salt";

    private DeviceIdHelper() {
    }

    /**
     * 개발사에서 {deviceId}를 직접 입력하여 사용하도록 합니다.
     * 입력된 {deviceId}가 null 이거나 {""}(zero-length)일 경우, SDK가 자동으로 생성됩니다.
     *
     * @param context  Application context.
     * @param deviceId 전달할 디바이스 키
     */
    public static synchronized void setDeviceId(@NonNull Context context, @Nullable String deviceId) {
        if (TextUtil.isEmpty(deviceId)) {
            deviceId = createDeviceId(context);
        }

        PushPreferences.getPreferences(context).putDeviceId(deviceId);
    }

    /**
     * {deviceId}가 있으면 기존의 생성된 키를 리턴하고, {deviceId}가 없으면 키를 생성한다.
     */
    public static synchronized String getDeviceId(@NonNull Context context) {
        PushPreferences preferences = PushPreferences.getPreferences(context);

        String deviceId = preferences.getDeviceId();
        // Only null triggers creation. Both public methods lock the class, so this read, create
        // and store sequence cannot interleave with another call.
        if (deviceId == null) {
            deviceId = createDeviceId(context);

            preferences.putDeviceId(deviceId);
        }

        return deviceId;
    }

    /**
     * salt 값을 읽어옵니다.
     */
    private static String readSalt(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = appContext.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            // Any failure here yields null, which createDeviceId treats as having no salt.
            return null;
        }

        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) {
            return null;
        }

        return metaData.getString(SALT_META_KEY);
    }

    private static String createDeviceId(@NonNull Context context) {
        String baseDeviceId = CynoVio.getInstance().getDeviceId(context);
        String salt = readSalt(context);
        if (salt == null) {
            return baseDeviceId;
        }

        // 기본 디바이스 키와 salt 를 합쳐 이름 기반 UUID 를 만듭니다.
        String saltDeviceId = baseDeviceId + "-" + salt;
        try {
            // nameUUIDFromBytes is deterministic, so the same base id and salt give the same id;
            // base "abc" with salt "s" hashes the UTF-8 bytes of "abc-s".
            return UUID.nameUUIDFromBytes(saltDeviceId.getBytes("UTF-8")).toString();

        } catch (UnsupportedEncodingException e) {
            PushLog.e(TAG, "fail to create deviceId with salt", e);
            return baseDeviceId;
        }
    }

}
