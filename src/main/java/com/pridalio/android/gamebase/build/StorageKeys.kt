/*
 * Defines constant string keys under which values such as the device key, auth tokens, terms data
 * and image-notice lists are stored and read. Because each is a const val, it is inlined where
 * used, so every caller must agree on the exact text.
 */
package com.pridalio.android.gamebase.build

internal class StorageKeys {
    companion object {
        const val deviceKey = "device_key"

        const val guestUuid = "guest_uuid"

        const val authGamebaseToken = "auth_gamebase_token"

        const val authLastLoggedInProvider = "auth_last_logged_in_provider"

        const val authLastLoggedInThirdIdpCode = "auth_last_logged_in_third_idp_code"

        const val launchingLastCheckedNoticeTime = "launching_last_checked_notice_time"

        const val gamebaseSubCode = "gamebase_sub_code"

        /**
         * Unlike most keys here, this one is camelCase, so a lookup must use it exactly as
         * written.
         */
        const val authExtraParams = "authExtraParams"

        /**
         * The image-notice keys use dotted names rather than underscores.
         */
        const val imageNoticeDisableIdList = "gamebase.imagenotice.disable.id.list"

        const val imageNoticeNextShowTimeIdList = "gamebase.imagenotice.next.show.time.id.list"

        const val termsVersion = "terms_version"

        const val termsSequence = "terms_sequence"

        const val termsUpdatePayload = "terms_update_payload"

        const val initFailedMaybeTerminatedService = "init_failed_maybe_terminated_service"

        const val initLastUserZoneType = "init_last_user_zone_type"

        const val internalReportConfiguration = "internal_report_configuration"

        const val authLastLoggedInUserId = "auth_last_logged_in_user_id"

        const val authLastLoggedInIdp = "auth_last_logged_in_idp"

        const val purchaseInitSettings = "purchase_init_settings"

        const val purchaseInitErrorLog = "purchase_init_error_log"
    }
}
