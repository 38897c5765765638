// Stands for the Naver ID Login SDK's profile types (com.navercorp.nid:oauth): the profile API's
// answer and its callback. Only the members AuthNaver calls.
package com.navercorp.nid.profile.data

data class NidProfile(val id: String?)

data class NidProfileResponse(val resultCode: String?, val message: String?, val profile: NidProfile?)
