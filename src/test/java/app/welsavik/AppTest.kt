/*
 * Robolectric tests that launch MainActivity with and without deep links, then check what it
 * leaves in the app container, AppContext, locale state, system bars and composed screen. launch()
 * runs setup and then drains the main looper, so posted work has finished before any assertion.
 * The application and its container persist across launches within a test, so after() installs a
 * fresh container before each link to keep earlier results out. Lifecycle tests step through
 * pause, stop, start and destroy by hand and check what each step leaves.
 */
package app.welsavik

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.compose.runtime.Recomposer
import app.welsavik.sling.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AppConfig
import unnamed.AppContainer
import unnamed.AppGraph
import unnamed.Billing
import unnamed.AppContext
import unnamed.AppLocales
import unnamed.AppUtils
import unnamed.ContentComposeView
import unnamed.InviteOutcome
import unnamed.LanguageState
import unnamed.LobbyState
import unnamed.LobbyStatus
import unnamed.LocaleTags
import unnamed.PlatformServices
import unnamed.ServiceRegistry
import unnamed.SystemBars
import unnamed.SystemBarsApi35
import unnamed.SystemBarsImpl

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A null link gives a plain ACTION_MAIN launch; otherwise the URI arrives as ACTION_VIEW data.
     * setup() runs create, start, postCreate, resume and visible in order.
     */
    private fun launch(link: String? = null): ActivityController<MainActivity> {
        val intent = if (link == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /** The container after launching with `link` into a fresh container. */
    private fun after(link: String): AppContainer {
        // Installing the container before launch makes the activity use it, as the first test's
        // assertSame shows. Each looped link therefore starts with no join code, target or invite.
        val app = RuntimeEnvironment.getApplication() as WelsavikApp
        app.container = AppContainer(ServiceRegistry.create())
        return launch(link).get().getContainer()
    }

    /**
     * Runs every task queued on the main looper so far; without it, work posted during launch or
     * newIntent may not have reached the container yet.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun screen(activity: MainActivity): List<String> =
        (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ContentComposeView).root.texts()

    @Test
    fun startBuildsTheContainerAndShowsTheScreen() {
        val activity = launch().get()
        val app = activity.application as WelsavikApp
        assertSame(app.container, activity.getContainer())
        assertEquals("203.0.113.10", AppConfig.serverHost)
        assertEquals(68, AppConfig.versionCode)
        assertTrue(ServiceRegistry.platform is PlatformServices)
        assertSame(activity, AppContext.activityRef!!.get())
        assertEquals(listOf("hamsling", "Plus requested: false", "Join code: none", "Link target: none", "Pending invite: none"), screen(activity))
        val decor = activity.window.decorView
        assertSame(activity, decor.getTag(R.id.view_tree_lifecycle_owner))
        // Once the application's container is cleared, getContainer fails with Kotlin's
        // uninitialised-lateinit message instead of returning the container seen above.
        app.container = null
        assertEquals("lateinit property container has not been initialized",
            runCatching { activity.getContainer() }.exceptionOrNull()!!.message)
    }

    @Test
    fun screenFollowsTheRoutedStates() {
        val controller = launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("welsavik://join/xy9z1")))
        idle()
        assertTrue("Join code: XY9Z1" in screen(controller.get()))
    }

    @Test
    fun firstLaunchChoosesFaAndALaterChoiceStays() {
        launch()
        // The first launch sets fa. After apply switches to en, the second launch leaves en in
        // place, so the first-launch choice is not reapplied over a saved one.
        assertEquals("fa", AppLocales.current().toLanguageTags())
        assertEquals("fa", LanguageState.tag.value)
        AppLocales.apply(LocaleTags.parse("en"))
        launch()
        assertEquals("en", LanguageState.tag.value)
        assertEquals("en", AppUtils.localeTag())
    }

    @Test
    fun systemBarsKeepOneMarkerAndFollowTheStyle() {
        val activity = launch().get()
        val decor = activity.window.decorView as ViewGroup
        // Counts the direct decor children tagged with a SystemBarsImpl. Configuring again must
        // reuse the one marker rather than add another.
        fun markers() = (0 until decor.childCount).map { decor.getChildAt(it) }.filter { it.tag is SystemBarsImpl }
        assertTrue(SystemBars.impl is SystemBarsApi35)
        assertEquals(1, markers().size)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, activity.window.attributes.layoutInDisplayCutoutMode)
        val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        assertEquals(light, activity.window.insetsController!!.systemBarsAppearance and light)
        activity.configureSystemBars(true)
        assertEquals(1, markers().size)
        assertEquals(0, activity.window.insetsController!!.systemBarsAppearance and light)
    }

    @Test
    fun plusLinkShowsPlusAndRefreshesUnpaid() {
        // With the billing from ServiceRegistry.create(), each of the four schemes opens Plus,
        // leaves refreshOnStart off and reports not entitled.
        for (scheme in listOf("welsavik", "hamjadval", "hamshelem", "hamsling")) {
            val c = after("$scheme://plus")
            assertEquals(true, c.plus.showPlus.value)
            assertFalse(c.plus.refreshOnStart)
            assertEquals(false, c.plus.entitled.value)
        }
    }

    @Test
    fun joinLinksTakeFiveLettersOrDigits() {
        // Codes are upper-cased, and a trailing slash is accepted. A wrong scheme, four or six
        // characters, or a percent-encoded hyphen gives no code, and a join link sets no link
        // target.
        assertEquals("ABC12", after("welsavik://join/abc12").joinCode.value)
        assertEquals("ABC12", after("hamsling://join/abc12/").joinCode.value)
        assertNull(after("welsavik://join/abc12").linkTarget.value)
        for (link in listOf("hamjadval://join/abc12", "welsavik://join/abc1", "welsavik://join/abc123", "hamshelem://join/ab%2D12")) {
            assertNull(link, after(link).joinCode.value)
        }
    }

    @Test
    fun webJoinLinksNeedTheAppHost() {
        // The query string is ignored and a www prefix is accepted; another host, or a code of the
        // wrong length, is rejected.
        assertEquals("XYZ12", after("https://games.example/join/XYZ12?x=1").joinCode.value)
        assertEquals("XYZ12", after("https://www.games.example/join/xyz12").joinCode.value)
        for (link in listOf("https://evil.example/join/abc12", "https://games.example/join/ab12?x", "https://games.example/join/abc123")) {
            assertNull(link, after(link).joinCode.value)
        }
    }

    @Test
    fun linkTargetsComeFromWelsavikAndAppHostLinks() {
        // The query is dropped. App-host web links carry the target in the fragment after
        // /play/#/, while other hosts and join links give none.
        assertEquals("friend/AB12", after("welsavik://friend/AB12?x=1").linkTarget.value)
        assertEquals("friend/AB12", after("https://games.example/play/#/friend/AB12").linkTarget.value)
        assertNull(after("https://evil.example/play/#/friend/AB12").linkTarget.value)
        assertNull(after("https://games.example/join/XYZ12").linkTarget.value)
    }

    @Test
    fun inviteLinkRedeemsTheNormalisedCode() {
        // Built without setup so the invite can be issued on the server before onCreate reads the
        // link. The application's container therefore already exists before the activity is
        // created.
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("welsavik://invite/ab12cd")))
        (controller.get().application as WelsavikApp).container!!.graph.server.issueInvite("sara", "AB12CD")
        controller.setup()
        idle()
        val invites = controller.get().getContainer().invites
        val outcome = invites.redeemed.value as InviteOutcome
        // The lowercase link code is redeemed as AB12CD, and the pending code is cleared once
        // redemption completes; a two-letter code is never redeemed.
        assertEquals("AB12CD" to "sara", outcome.code to outcome.inviter)
        assertNull(invites.pendingCode.value)
        val short = after("welsavik://invite/ab").invites
        assertNull(short.redeemed.value)
    }

    @Test
    fun laterLinksAreHandledButARecreatedActivitySkipsTheLaunchLink() {
        val controller = launch()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("welsavik://join/later"))
        // newIntent replaces the activity's intent and routes the link without an idle; later has
        // five letters, so it becomes LATER.
        controller.newIntent(link)
        assertSame(link, controller.get().intent)
        val c = controller.get().getContainer()
        assertEquals("LATER", c.joinCode.value)
        val first = launch("welsavik://join/abc12")
        first.get().getContainer().joinCode.value = null
        // After recreate, the cleared join code stays null, so the launch link is not routed
        // again, and activityRef points at the new instance.
        first.recreate()
        assertNull(first.get().getContainer().joinCode.value)
        assertSame(first.get(), AppContext.activityRef!!.get())
    }

    @Test
    fun startAndStopSwitchTheForegroundFlags() {
        val controller = launch()
        val c = controller.get().getContainer()
        assertTrue(c.lobby.foreground && c.graph.server.isOnline("me"))
        controller.pause().stop()
        assertFalse(c.lobby.foreground || c.graph.server.isOnline("me"))
        c.graph.server.setLobbyStatus("L1", LobbyStatus.Matched)
        c.lobby.state.value = LobbyState("L1", LobbyStatus.Waiting)
        // A lobby stored as Waiting is refreshed from the server on start and picks up Matched.
        controller.start()
        idle()
        assertEquals(LobbyStatus.Matched, (c.lobby.state.value as LobbyState).status)
        assertTrue(c.lobby.foreground)
        val older = controller.get()
        val newer = launch()
        // Destroying the older activity leaves activityRef on the newer one. Destroying the last
        // one clears it and removes the Recomposer tag from the decor view.
        controller.pause().stop().destroy()
        assertSame(newer.get(), AppContext.activityRef!!.get())
        val decor = newer.get().window.decorView
        assertTrue(decor.getTag(R.id.androidx_compose_ui_view_composition_context) is Recomposer)
        newer.pause().stop().destroy()
        idle()
        assertNull(AppContext.activityRef)
        assertNull(decor.getTag(R.id.androidx_compose_ui_view_composition_context))
        assertFalse(older === newer.get())
    }

    @Test
    fun startRefreshesPlusWhenAskedTo() {
        val app = RuntimeEnvironment.getApplication() as WelsavikApp
        val paid = object : Billing() {
            override fun queryEntitlement(cont: Continuation<Any?>): Any? = true
        }
        app.container = AppContainer(AppGraph(ServiceRegistry.platform!!, paid))
        val controller = launch()
        val plus = controller.get().getContainer().plus
        // A plain launch does not query billing, even though this billing would report paid; the
        // start with refreshOnStart set does.
        assertEquals(false, plus.entitled.value)
        controller.pause().stop()
        plus.refreshOnStart = true
        controller.start()
        idle()
        assertEquals(true, plus.entitled.value)
    }

    @Test
    fun aLobbyThatIsNotWaitingIsLeftAlone() {
        val controller = launch()
        val c = controller.get().getContainer()
        controller.pause().stop()
        val closed = LobbyState("L2", LobbyStatus.Closed)
        c.lobby.state.value = closed
        controller.start()
        idle()
        // Start left a Closed lobby untouched, where a Waiting one was refreshed in the test
        // above.
        assertSame(closed, c.lobby.state.value)
    }
}
