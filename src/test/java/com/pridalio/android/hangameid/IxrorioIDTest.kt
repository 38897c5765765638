/*
 * Exercises the IxrorioID facade under Robolectric against an IdServerStandIn started anew for
 * each test. It covers the stored configuration and its restore, endpoint discovery, third-party
 * and Custom Tab logins, and the error codes for unknown snsCodes, unreachable discovery and
 * server refusal. setUp points the app's configUrl meta-data at that server and clears
 * AuthManager's fetched flag, so each test discovers endpoints afresh. Callback answers are stored
 * in locals and polled by await, which idles the host between reads. A login's code and verifier
 * are then checked by posting them to the discovered token endpoint, the step a caller's own
 * server would take.
 */
package com.pridalio.android.hangameid

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.pridalio.android.gamebase.host.EngineHost
import com.pridalio.android.hangameid.auth.AuthManager
import com.pridalio.android.hangameid.auth.AuthToken
import com.pridalio.android.hangameid.auth.CustomTabActivity
import com.pridalio.android.hangameid.http.ApiEndpoints
import com.pridalio.android.hangameid.http.HttpManager
import com.pridalio.android.hangameid.server.IdServerStandIn
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IxrorioIDTest {
    private lateinit var host: EngineHost
    private lateinit var server: IdServerStandIn
    /**
     * Re-read from host on every access, so it is usable only after setUp has assigned host.
     */
    private val activity get() = host.activity()

    @Before
    fun setUp() {
        host = EngineHost.start()
        server = IdServerStandIn()
        // Discovery reads its config address from this meta-data, so a test that wants another
        // address must set it before init and the first login.
        setConfigUrl(server.configUrl())
        // AuthManager is reached statically, so its fetched flag outlives a test; resetting it
        // makes each test discover against its own server.
        AuthManager.setApiUrlFetched(false)
    }

    @After
    fun tearDown() {
        server.stop()
        host.close()
    }

    private fun setConfigUrl(url: String) {
        val app = RuntimeEnvironment.getApplication()
        // The mutable package info is what the app's PackageManager later hands out, so writing
        // meta-data here sets a manifest value at run time.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        (info.metaData ?: Bundle().also { info.metaData = it }).putString("com.pridalio.android.hangameid.configUrl", url)
    }

    /**
     * The defaults are the configuration most tests use; tests override clientId (empty, so the
     * server refuses) or serverType (ALPHA, to switch environment).
     */
    private fun init(clientId: String = "game-client", serverType: ServerType = ServerType.REAL) = IxrorioID.init(
        activity,
        IxrorioIDConfiguration.Builder().setClientId(clientId).setServiceName("game")
            .setServerType(serverType).setLocaleType(LocaleType.ENGLISH).build(),
    )

    /**
     * Polls read until it gives non-null, idling the host before each read so posted callbacks and
     * main-looper work can run; null means not yet. After 10 000 ms of wall time it fails with an
     * AssertionError.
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

    /**
     * Turns the callback login into a blocking call: the callback stores token and error as a
     * pair, and await returns the pair once it is set. Either half may be null.
     */
    private fun login(snsCode: String, vararg params: Pair<String, String>): Pair<AuthToken?, IxrorioIDException?> {
        var result: Pair<AuthToken?, IxrorioIDException?>? = null
        // hashMapOf spreads the given pairs into the parameter map sent with the snsCode.
        IxrorioID.loginWithThirdParty(activity, snsCode, hashMapOf(*params)) { token, error -> result = token to error }
        return await { result }
    }

    /** The caller's next step: trade code and code verifier for a token at the server. */
    private fun exchange(token: AuthToken): Int {
        // Uses the token URL stored by discovery, so a login must have run first. Writing the body
        // makes this a POST, and reading responseCode sends it and blocks for the status.
        val connection = URL(ApiEndpoints.getUrl(activity, "token")).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write("grant_type=authorization_code&client_id=game-client&code=${token.code}&code_verifier=${token.codeVerifier}".toByteArray()) }
        return connection.responseCode
    }

    @Test
    fun initKeepsTheConfigurationAndRestoresItFromPreferences() {
        init()
        assertTrue(IxrorioID.isInitialized())
        assertEquals("game-client", IxrorioID.getConfiguration().clientId)
        assertEquals(LocaleType.ENGLISH, IxrorioID.getLocaleType())

        // Rebuilds the configuration through initFromAccountManager, and the same four values must
        // come back; REAL comes from init's default parameter.
        IxrorioID.initFromAccountManager(activity)
        assertEquals("game-client", IxrorioID.getConfiguration().clientId)
        assertEquals("game", IxrorioID.getConfiguration().serviceName)
        assertEquals(LocaleType.ENGLISH, IxrorioID.getLocaleType())
        assertEquals(ServerType.REAL, IxrorioID.getServerType())
    }

    @Test
    fun endpointDiscoveryStoresTheSixUrlsUntilTheServerTypeChanges() {
        init()
        // Seeded with a non-null placeholder so that "no answer yet" (non-null) can be told apart
        // from success, where the callback sets null.
        var error: IxrorioIDException? = IxrorioIDError.newError("pending", 0)
        AuthManager.fetchApiUrl(activity) { error = it }
        // await stops only on non-null, so success (error == null) is mapped to true. A failure
        // leaves error non-null and the wait times out.
        await { if (error == null) true else null }
        // Each of the six keys must map to exactly the URL the server advertises.
        for (key in listOf("simpleLogin", "token", "authorizeBySns", "verifyMember", "withdrawal", "withdrawalComplete")) {
            assertEquals(server.url(key), ApiEndpoints.getUrl(activity, key))
        }

        // Re-initialising with another server type must drop the stored URLs, so hasAllUrls turns
        // false without any new discovery.
        init(serverType = ServerType.ALPHA)
        assertFalse(ApiEndpoints.hasAllUrls(activity))
    }

    @Test
    fun thirdPartyLoginGivesACodeAndVerifierTheServerAccepts() {
        init()
        // Three parameter shapes are tried: an auth code with redirect URI, an ID token with its
        // type, and a plain token for another snsCode.
        val logins = listOf(
            login("google", "authCode" to "google-auth-code", "redirectUri" to "https://game.example/cb"),
            login("google", "clientId" to "g-client", "token" to "google-id-token", "tokenType" to "OPEN_ID_TOKEN"),
            login("naver", "clientId" to "n-client", "token" to "naver-token"),
        )
        // Each token echoes the snsCode it was requested with, in request order.
        assertEquals(listOf("google", "google", "naver"), logins.map { it.first!!.snsCode })
        for ((token, error) in logins) {
            assertNull(error)
            assertNotNull(token!!.codeVerifier)
            // 200 means the server accepted this code together with this verifier.
            assertEquals(200, exchange(token))
        }
    }

    @Test
    fun unknownSnsCodeIsError309() {
        init()
        // An snsCode outside the supported set gives AUTH_NOT_SUPPORTED_THIRD_PARTY_CODE and no
        // token.
        val (token, error) = login("twitter", "clientId" to "t-client", "token" to "t-token")
        assertNull(token)
        assertEquals(IxrorioIDError.AUTH_NOT_SUPPORTED_THIRD_PARTY_CODE, error!!.code)
    }

    @Test
    fun lastSnsCodeIsTheOneOfTheLastLogin() {
        init()
        // Robolectric starts each test with empty preferences, so nothing is recorded until the
        // login below.
        assertNull(IxrorioID.getLastSnsCode())
        login("payco", "clientId" to "p-client", "token" to "payco-token")
        assertEquals("payco", IxrorioID.getLastSnsCode())
    }

    @Test
    fun failedDiscoveryIsError102WithItsCauseInTheJson() {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so connecting to it is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Set before init, so the discovery that the login triggers reads this unreachable
        // address.
        setConfigUrl("http://127.0.0.1:$closedPort/oauth2/v4/config.json")
        init()
        val (token, error) = login("facebook", "clientId" to "f-client", "token" to "fb-token")
        assertNull(token)
        assertFalse(IxrorioID.isSuccess(error))
        // A null error counts as success.
        assertTrue(IxrorioID.isSuccess(null))
        // The JSON carries the numeric code and an error object whose domain names the class where
        // the failure arose, here HttpManager.
        val json = JSONObject(error!!.toJsonString())
        assertEquals(102, json.getInt("code"))
        assertEquals("com.pridalio.android.hangameid.http.HttpManager", json.getJSONObject("error").getString("domain"))
        // The pretty form differs only in whitespace: reparsed, both give the same JSON.
        assertEquals(json.toString(), JSONObject(error.toPrettyJsonString()!!).toString())
        // the failure frees the login for the next try
        assertEquals(102, login("facebook", "clientId" to "f-client", "token" to "fb-token").second!!.code)
    }

    @Test
    fun aGetGivenABodyStillReachesTheServer() {
        // runBlocking drives the call on the test thread. A body passed with a GET must still give
        // a successful result.
        val result = kotlinx.coroutines.runBlocking { HttpManager.get(server.configUrl(), hashMapOf(), "a=1") }
        // The failure's toString is the assertion message, so a failing run shows the cause.
        assertTrue(result.exceptionOrNull()?.toString(), result.isSuccess)
    }

    @Test
    fun serverRefusalIsError302WithItsReason() {
        // An empty clientId makes the server refuse the code request. The SDK reports
        // AUTH_GET_CODE_FAILED with the server's error text, which starts with invalid_client, as
        // its message.
        init(clientId = "")
        val (token, error) = login("naver", "clientId" to "n-client", "token" to "naver-token")
        assertNull(token)
        assertEquals(IxrorioIDError.AUTH_GET_CODE_FAILED, error!!.code)
        assertTrue(error.message!!.startsWith("invalid_client"))
    }

    /**
     * Runs the shared Custom Tab flow. It opens the tab and checks the page the tab launches, then
     * lets finish end the tab in the test's own way. finish receives the page's state so it can
     * echo it back. The tab's result then goes back through onActivityResult, as the host activity
     * would pass it.
     */
    private fun customTabLogin(finish: (org.robolectric.android.controller.ActivityController<CustomTabActivity>, String) -> Unit): Pair<AuthToken?, IxrorioIDException?> {
        init()
        var result: Pair<AuthToken?, IxrorioIDException?>? = null
        // The SDK starts CustomTabActivity for result from the host activity, which the next line
        // waits for.
        AuthManager.openLoginCustomTabs(activity, "com.android.chrome") { token, error -> result = token to error }
        val started = await { shadowOf(activity).nextStartedActivityForResult }
        // Robolectric only records started activities, so the tab activity is built from the
        // captured intent and taken through its lifecycle to resumed.
        val tab = Robolectric.buildActivity(CustomTabActivity::class.java, started.intent).setup()
        // The tab activity in turn starts the browser on the login page, whose address without
        // query must be the simpleLogin endpoint.
        val page = shadowOf(tab.get()).nextStartedActivity.data!!
        assertEquals(server.url("simpleLogin"), page.buildUpon().clearQuery().build().toString())
        finish(tab, page.getQueryParameter("state")!!)
        val tabShadow = shadowOf(tab.get())
        // result is read straight after this with no await, so the callback has to fire within
        // onActivityResult.
        IxrorioID.onActivityResult(activity, started.requestCode, tabShadow.resultCode, tabShadow.resultIntent)
        return result!!
    }

    @Test
    fun customTabLoginHandsOverItsToken() {
        // A redirect back to the app on the ixrorioid scheme, carrying the page's own state,
        // yields page-code as the token's code.
        val (token, error) = customTabLogin { tab, state ->
            tab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("ixrorioid://login?code=page-code&state=$state")))
        }
        assertEquals("page-code", token!!.code)
        assertNotNull(token.codeVerifier)
        assertTrue(IxrorioID.isSuccess(error))
    }

    @Test
    fun closingTheCustomTabIsACancel() {
        // Pausing and resuming the tab with no redirect models the user closing it. The looper is
        // then advanced 200 ms, so tasks delayed by up to that much run before the result is
        // collected.
        val (token, error) = customTabLogin { tab, _ ->
            tab.pause().resume()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        assertNull(token)
        assertEquals(IxrorioIDError.USER_CANCELED, error!!.code)
    }
}
