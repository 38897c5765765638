/*
 * Drives the SDK's web screens through the IxrorioID facade under Robolectric: the login view,
 * identity verification, withdrawal, and the page links that fetch a phone number and an SMS code.
 * open captures the AuthActivity the facade starts for result and builds it by hand. Screen then
 * stands in for the WebView by feeding navigations to its WebViewClient, while submit plays the
 * browser: it fetches a page, posts its form and returns the redirect Location. Results go back
 * through IxrorioID.onActivityResult as a caller's activity would pass them. setUp points
 * discovery at a fresh server, signs the package and initialises the facade, so every test starts
 * configured.
 */
package com.pridalio.android.hangameid.web

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pridalio.android.gamebase.host.EngineHost
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.IxrorioIDConfiguration
import com.pridalio.android.hangameid.IxrorioIDError
import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.LocaleType
import com.pridalio.android.hangameid.R
import com.pridalio.android.hangameid.auth.AuthActivity
import com.pridalio.android.hangameid.auth.AuthManager
import com.pridalio.android.hangameid.auth.AuthToken
import com.pridalio.android.hangameid.auth.AuthVerificationResponse
import com.pridalio.android.hangameid.auth.AuthWebViewFragment
import com.pridalio.android.hangameid.http.ApiEndpoints
import com.pridalio.android.hangameid.server.IdServerStandIn
import com.pridalio.android.hangameid.util.PreferencesUtil
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

/** The ID SDK's web pages, opened through the IxrorioID facade as the ID Unity bridge and the Gamebase adapter do. */
@RunWith(RobolectricTestRunner::class)
class WebFlowsTest {
    private lateinit var host: EngineHost
    private lateinit var server: IdServerStandIn
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity get() = host.activity()

    @Before
    fun setUp() {
        host = EngineHost.start()
        server = IdServerStandIn()
        setConfigUrl(server.configUrl())
        // An installed app is signed; the SMS Retriever app hash is made from its certificate.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = Shadow.newInstanceOf(SigningInfo::class.java)
            .also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature("30820122"))) }
        // AuthManager is reached statically, so its fetched flag is reset to make discovery in
        // this test use this test's server.
        AuthManager.setApiUrlFetched(false)
        // Configured once here with svcId set. A test that changes configUrl afterwards still has
        // it read, because discovery has not run yet in that test.
        IxrorioID.init(activity, IxrorioIDConfiguration.Builder().setClientId("game-client").setServiceName("game")
            .setSvcId("mobile").setLocaleType(LocaleType.ENGLISH).build())
    }

    @After
    fun tearDown() {
        server.stop()
        host.close()
    }

    private fun setConfigUrl(url: String) {
        // Writes into the package's mutable meta-data, which is where discovery reads its config
        // address.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        (info.metaData ?: Bundle().also { info.metaData = it }).putString("com.pridalio.android.hangameid.configUrl", url)
    }

    /**
     * Polls until read gives non-null, idling the host before each read, and fails after 10 000 ms
     * of wall time.
     */
    private fun <T> await(read: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            host.idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer within 10 s")
    }

    /** The SDK's screen that the caller's request started, and the caller's end of it. */
    private inner class Screen(val requestCode: Int, val auth: ActivityController<AuthActivity>) {
        /**
         * single() fails unless AuthActivity hosts exactly one fragment, and that fragment must be
         * the AuthWebViewFragment.
         */
        val fragment get() = auth.get().supportFragmentManager.fragments.single() as AuthWebViewFragment
        /**
         * Looked up on every access, so it follows the fragment's current view.
         */
        val webView: WebView get() = fragment.requireView().findViewById<WebView>(R.id.com_pridalio_android_ixrorio_auth_webview)!!
        /**
         * The last URL that loadUrl received. After a page link is handled, this is the
         * javascript: URL the SDK loaded in answer.
         */
        val url: String get() = shadowOf(webView).lastLoadedUrl

        /** The page navigates to url (a link, or where its form's answer redirects), as the WebView reports it. */
        fun go(url: String): Boolean = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

        fun click(id: Int) = fragment.requireView().findViewById<View>(id)!!.performClick()

        /** The caller's onActivityResult hands the result to the SDK. */
        fun result() = shadowOf(auth.get()).let { IxrorioID.onActivityResult(activity, requestCode, it.resultCode, it.resultIntent) }
    }

    /**
     * start must make the SDK call startActivityForResult on the host activity. open waits for
     * that call, checks that it targets AuthActivity, and builds the activity through setup. The
     * extra idle runs work posted during setup before the Screen is used.
     */
    private fun open(start: () -> Unit): Screen {
        start()
        val started = await { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(AuthActivity::class.java.name, started.intent.component!!.className)
        val screen = Screen(started.requestCode, Robolectric.buildActivity(AuthActivity::class.java, started.intent).setup())
        host.idle()
        return screen
    }

    /**
     * A plain GET of the page's HTML, outside the WebView.
     */
    private fun page(url: String) = URL(url).readText()

    private fun link(pageUrl: String, prefix: String) = Regex("href=\"($prefix[^\"]*)\"").find(page(pageUrl))!!.groupValues[1]

    /** The browser's part: posts the page's form and gives the address that the answer redirects to. */
    private fun submit(pageUrl: String, form: String): String {
        // Takes the first post form. A form without an action gives an empty group, and then the
        // form posts back to the page's own URL.
        val action = Regex("<form method=\"post\"(?: action=\"([^\"]*)\")?").find(page(pageUrl))!!.groupValues[1]
        // URL(base, spec) resolves a relative action against the page address.
        val connection = URL(URL(pageUrl), action.ifEmpty { pageUrl }).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location can be read; that Location is
        // what the WebView would navigate to next.
        connection.instanceFollowRedirects = false
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }

    /** The caller's server trades code and code verifier for a token. */
    private fun exchange(token: AuthToken) = (URL(ApiEndpoints.getUrl(activity, "token")).openConnection() as HttpURLConnection).also { exchange ->
        exchange.doOutput = true
        // Writing the body makes this a POST. The request is sent only when a caller reads
        // responseCode or inputStream from the returned connection.
        exchange.outputStream.use { it.write("grant_type=authorization_code&client_id=game-client&code=${token.code}&code_verifier=${token.codeVerifier}".toByteArray()) }
    }

    @Test
    fun loginViewGivesCodeAndVerifierTheServerAccepts() {
        var result: Pair<AuthToken?, IxrorioIDException?>? = null
        // The callback fires only once result() hands the activity result to the SDK.
        val screen = open { IxrorioID.openLoginView(activity) { token, error -> result = token to error } }
        // shouldOverrideUrlLoading returning true means the SDK took over the redirect instead of
        // letting the WebView load it.
        assertTrue(screen.go(submit(screen.url, "id=player&password=secret")))
        screen.result()

        val (token, error) = result!!
        assertTrue(IxrorioID.isSuccess(error))
        assertEquals(200, exchange(token!!).responseCode)
        // A login through the login view records ixrorio as the last snsCode.
        assertEquals("ixrorio", IxrorioID.getLastSnsCode())
    }

    @Test
    fun loginAnswerForAnotherStateIs310() {
        var result: Pair<AuthToken?, IxrorioIDException?>? = null
        val screen = open { IxrorioID.openLoginView(activity) { token, error -> result = token to error } }
        val answer = submit(screen.url, "id=player&password=secret")
        // Keeps the code but swaps the state for one the SDK never issued, so the answer is
        // rejected with 310 and no token.
        screen.go(answer.replace(Regex("state=[^&]*"), "state=forged"))
        screen.result()
        assertNull(result!!.first)
        assertEquals(310, result!!.second!!.code)
    }

    @Test
    fun identityVerificationAnswersTheVerifiedTokenAndABlankTokenIs9001() {
        var result: Pair<AuthVerificationResponse?, IxrorioIDException?>? = null
        val screen = open { IxrorioID.openIdentityVerificationView(activity, "verify-token") { response, error -> result = response to error } }
        // The verification page's address is the verifyMember endpoint with the token appended as
        // a path segment.
        assertEquals(server.url("verifyMember/verify-token"), screen.url)
        screen.go(submit(screen.url, "phone=01012345678&smsCode=482913"))
        screen.result()
        val response = result!!.first!!
        assertTrue(response.isSuccess())
        // The verified token is derived from the one passed in: it must start with verify-token
        // followed by a dot.
        assertTrue(response.token!!.startsWith("verify-token."))

        var blank: IxrorioIDException? = null
        // A whitespace-only token gets 9001 in the callback straight away, since blank is read
        // with no await or idle.
        IxrorioID.openIdentityVerificationView(activity, " ") { _, error -> blank = error }
        assertEquals(9001, blank!!.code)
    }

    /** The withdrawal page is for a token the server issued. */
    private fun withdraw(): Pair<Screen, () -> IxrorioIDException?> {
        // Returns the screen together with a getter for the callback's error. The getter reads the
        // error lazily, because the callback runs only after result().
        var login: AuthToken? = null
        IxrorioID.loginWithThirdParty(activity, "naver", hashMapOf("clientId" to "n-client", "token" to "naver-token")) { token, _ -> login = token }
        // Reading inputStream sends the exchange POST, and the access_token in the JSON answer
        // becomes the withdrawal token.
        val withdrawToken = JSONObject(exchange(await { login }).inputStream.reader().readText()).getString("access_token")
        // Non-null until the callback runs, which sets null on success.
        var error: IxrorioIDException? = IxrorioIDError.newError("pending", 1)
        // Stores a last snsCode under the SDK's preference key so the completion test can see
        // withdrawal clear it.
        PreferencesUtil.putValue(activity, "com.pridalio.android.ixrorio.easylogin.snscode", "google", true)
        return open { IxrorioID.openWithdrawView(activity, withdrawToken) { error = it } } to { error }
    }

    @Test
    fun withdrawalPageReachesCompletion() {
        val (screen, error) = withdraw()
        // The withdrawal form is posted with an empty body, and its redirect is the completion
        // page.
        val complete = submit(screen.url, "")
        // The SDK handles the completion URL itself and loads it into the WebView, as the next
        // assert shows.
        assertTrue(screen.go(complete))
        assertEquals(complete, screen.url)
        // Reaching completion clears the stored last snsCode.
        assertNull(IxrorioID.getLastSnsCode())
        screen.go(link(complete, "hid://withdraw/complete"))
        screen.result()
        assertTrue(IxrorioID.isSuccess(error()))
    }

    @Test
    fun closingTheWithdrawalIsACancelUntilItIsComplete() {
        val (early, earlyError) = withdraw()
        // Closing before completion reports USER_CANCELED.
        early.click(R.id.com_pridalio_android_ixrorio_main_right_icon_layout)
        early.result()
        assertEquals(IxrorioIDError.USER_CANCELED, earlyError()!!.code)

        // On the completion page the back arrow goes, and closing is the end of the withdrawal.
        val (late, lateError) = withdraw()
        late.go(submit(late.url, ""))
        val title = late.fragment.requireView()
        // On the completion page the left button is INVISIBLE, keeping its space, while the close
        // icon stays VISIBLE.
        assertEquals(View.INVISIBLE, title.findViewById<View>(R.id.com_pridalio_android_ixrorio_titlebar_left_button_layout)!!.visibility)
        assertEquals(View.VISIBLE, title.findViewById<View>(R.id.com_pridalio_android_ixrorio_main_right_icon_layout)!!.visibility)
        late.click(R.id.com_pridalio_android_ixrorio_main_right_icon_layout)
        late.result()
        // After completion, the same close gives success instead of a cancel.
        assertTrue(IxrorioID.isSuccess(lateError()))
    }

    @Test
    fun failedDiscoveryAnswersOnTheMainThread() {
        // A just-freed port leaves nothing listening there, so discovery fails. It is set after
        // setUp's init and is still used, because discovery has not run yet.
        setConfigUrl("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/oauth2/v4/config.json")
        var answer: Pair<Boolean, Int>? = null
        // The callback records whether it ran on the main looper alongside the error code; the
        // failure must arrive there with 102.
        IxrorioID.openWithdrawView(activity, "withdraw-token") { answer = (Looper.myLooper() == Looper.getMainLooper()) to it.code }
        assertEquals(true to 102, await { answer })
    }

    @Test
    fun pageGetsThePhoneNumberOnceThePermissionIsGranted() {
        val screen = open { IxrorioID.openIdentityVerificationView(activity, "verify-token") { _, _ -> } }
        // The number the page should receive once the permission is granted.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("01012345678")
        screen.go(link(screen.url, "hsp://getPhoneNumber"))
        val asked = shadowOf(screen.auth.get()).lastRequestedPermission

        // Robolectric does not answer permission requests, so the test grants the asked
        // permissions and then calls onRequestPermissionsResult itself with the same request code.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.auth.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The answer is a javascript:setPhoneNumber call with the number and a second argument of
        // exactly 11 Base64-alphabet characters.
        assertTrue(screen.url, Regex("javascript:setPhoneNumber\\(\"01012345678\",\"[A-Za-z0-9+/]{11}\"\\)").matches(screen.url))
    }

    @Test
    fun pageGetsTheCodeOfTheRetrievedSms() {
        val screen = open { IxrorioID.openIdentityVerificationView(activity, "verify-token") { _, _ -> } }
        // This link makes the SDK wait for a retrieved-SMS broadcast.
        screen.go(link(screen.url, "hsp://getPaycoSmsAuthInfo"))
        // Play services, which holds the permission the receiver asks of its sender, hands over the SMS.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // The broadcast carries a SUCCESS status and the message text; from this message the page
        // must receive 482913.
        app.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your ID code is [482913]. AbCdEfGhIjK"),
        )
        // Runs the receiver and any resulting loadUrl on the main looper before the check.
        host.idle()
        assertEquals("javascript:setSmsCode(\"482913\")", screen.url)
    }
}
