package com.pridalio.android.gamebase.imagenotice.storage

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.repository.NextPopupTimeInfoMap

internal class ImageNoticeRepository {

    /**
     * 키 값을 이용하여 전달받은 키의 값에 대한,
     * 팝업 노출 가능 시간을 반환한다.
     *
     * @return 팝업 노출 가능 시간, [id]에 대한 값이 없으면 [defaultValue]를 반환한다.
     */
    fun getNextPopupTime(type: ImageNoticeType, id: Long, defaultValue: Long): Long {
        return getNextPopupTimes(type)[id] ?: defaultValue
    }

    /**
     * type을 제외한 다른 키는 모두 삭제하고
     * 그에 대한 값만 들어있는 새로운 Map을 만들어서 Shared Preferences에 저장한다.
     *
     * @param type 남겨지는 키
     * @param map 남겨지는 키에 대한 값 목록
     */
    fun replaceNextPopupTimes(type: ImageNoticeType, map: Map<Long, Long>) {
        // Stores a map holding only this type, so saved times for every other type are dropped
        // from preferences.
        val nextTimes = mapOf(type.name to map)
        val nextTimeInfo = NextPopupTimeInfoMap(nextTimes)
        Logger.v(TAG, "removeOtherTypesAndPutNextPopupTimeMap() : $nextTimeInfo")
        PreferencesUtil.putString(PREFS_KEY_NOTICE_NEXT_TIMES_MAP, nextTimeInfo.toString())
    }

    /**
     * 팝업공지 중단 (비활성화) 을 위해 공지별로 저장된 정보를 깨끗하게 정리한다.
     * 비활성화를 위해 저장된 정보는 Preferences 의 key가 [PREFS_KEY_DISABLED_ID_LIST]인 항목이다.
     */
    fun clearDisabledIds() {
        PreferencesUtil.remove(PREFS_KEY_DISABLED_ID_LIST)
    }

    /**
     * 각 팝업 공지사항에 대한 다음 팝업 가능 시간의 목록을 반환한다.
     *
     * @return Shared Preferences 에 저장해 두었던 값 중, [type]에 대한 값을 반환한다.
     */
    fun getNextPopupTimes(type: ImageNoticeType): Map<Long, Long> {
        return loadNextPopupTimeMap()[type.name] ?: emptyMap()
    }

    /**
     * 팝업공지 중단 (비활성화) 여부를 반환한다.
     *
     * @return Shared Preferences 에 Key 값이 [PREFS_KEY_DISABLED_ID_LIST]인 키가 있는지 여부.
     */
    fun isImageNoticeDisabled(): Boolean {
        // Only the presence of the key matters; its stored value is never read.
        return PreferencesUtil.contains(PREFS_KEY_DISABLED_ID_LIST)
    }

    /**
     * 특정 키에 대한 다음 팝업 노출 가능 시간 목록을 업데이트한다.
     *
     * @param map 업데이트할 목록
     */
    fun putNextPopupTimes(
        type: ImageNoticeType,
        map: Map<Long, Long>,
    ) {
        // Entries for other types are kept; the map for this type is replaced whole, not merged
        // with its old entries.
        var fullMap = loadNextPopupTimeMap()
        Logger.v(TAG, "fullMap : $fullMap")
        // The loaded map is read-only, so it is copied before this type's entry is replaced.
        fullMap = fullMap.toMutableMap()
        fullMap[type.name] = map
        Logger.v(TAG, "updated fullMap : $fullMap")
        val nextTimeInfo = NextPopupTimeInfoMap(fullMap)
        Logger.v(TAG, "putNextPopupTimeMap() : $nextTimeInfo")
        PreferencesUtil.putString(PREFS_KEY_NOTICE_NEXT_TIMES_MAP, nextTimeInfo.toString())
    }

    private fun loadNextPopupTimeMap(): Map<String, Map<Long, Long>> {
        // A missing, empty or unparseable stored value gives an empty map, so a corrupt entry acts
        // like no saved times and the next put overwrites it.
        return try {
            val json = PreferencesUtil.getString(PREFS_KEY_NOTICE_NEXT_TIMES_MAP, "") ?: ""
            if (json.isEmpty()) {
                return emptyMap()
            } else {
                val next = ValueObject.fromJson(json, NextPopupTimeInfoMap::class.java)
                next.nextTimeIdMap
            }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    companion object {
        private const val TAG = "ImageNoticeRepository"

        private const val PREFS_KEY_NOTICE_NEXT_TIMES_MAP: String =
            "gamebase.imagenotice.next.show.time.id.list"

        private const val PREFS_KEY_DISABLED_ID_LIST: String =
            "gamebase.imagenotice.disable.id.list"
    }
}
