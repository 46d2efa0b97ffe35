/*
 * Exercises the static helpers of FontAndIconHelper under Robolectric: text layout building and
 * its argument checks, polymorphic serializer lookup and its error messages, help-page link
 * choice, camera use-case simulation, achievement list building, and a few small calls. Small
 * private helpers fill in fixed arguments, so each test states only the inputs it varies next to
 * the result it expects. The camera tests share the static cameraUseCaseProvider, and noCamera
 * clears it after every test so a provider set in one test is not seen by the next.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.util.Range
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalSerializationApi::class)
@RunWith(RobolectricTestRunner::class)
class FontHelpersTest {
    /**
     * Shape is the polymorphic base; only Circle is registered in module, so Square and anonymous
     * shapes stand for unregistered subclasses.
     */
    interface Shape
    @Serializable @SerialName("Circle") class Circle(val r: Int) : Shape
    class Square : Shape

    @After fun noCamera() { FontAndIconHelper.cameraUseCaseProvider = null }

    /**
     * The defaults make a valid call ("hello" up to 5, width 200, no line limit), so each failing
     * case below breaks exactly one argument.
     */
    private fun layout(text: CharSequence = "hello", end: Int = 5, maxLines: Int = Int.MAX_VALUE, width: Int = 200, ellipsizedWidth: Int = 200) =
        FontAndIconHelper.buildStaticLayout(text, TextPaint(), width, end, TextDirectionHeuristics.LTR,
            Layout.Alignment.ALIGN_NORMAL, maxLines, null, ellipsizedWidth, 0, false, 0, 0, 0, 0)

    @Test fun d1LaysOutTheTextUpToEnd() {
        // The text is longer than end, yet the last line ends at offset 5, so only the first five
        // characters are laid out.
        val layout = layout("hello world")
        assertEquals(200, layout.width)
        assertEquals(5, layout.getLineEnd(layout.lineCount - 1))
    }

    @Test fun d1ReportsEachInvalidArgumentInOrder() {
        // The cases are listed in the order the checks are expected to run, and the exact message
        // shows which check fired.
        val cases = listOf<Pair<String, () -> Unit>>(
            "invalid start value" to { layout(end = -1) }, // also out of range: the start check comes first
            "invalid end value" to { layout(end = 6) },
            "invalid maxLines value" to { layout(maxLines = -1) },
            "invalid width value" to { layout(width = -1) },
            "invalid ellipsizedWidth value" to { layout(ellipsizedWidth = -1) },
        )
        for ((message, call) in cases) assertEquals(message, assertThrows(IllegalArgumentException::class.java, call).message)
    }

    private val module = SerializersModule { polymorphic(Shape::class) { subclass(Circle::class, Circle.serializer()) } }
    /**
     * The error messages name the base as 'Shape' because this wraps the serializer for
     * Shape::class.
     */
    private val base = PolymorphicSerializerBase(PolymorphicSerializer(Shape::class))
    /**
     * The encoder and decoder only supply module, which is where the lookups are expected to find
     * Circle; decodeElementIndex is abstract, so the decoder must define it.
     */
    private val encoder = object : AbstractEncoder() { override val serializersModule = module }
    private val decoder = object : AbstractDecoder() {
        override val serializersModule = module
        override fun decodeElementIndex(descriptor: SerialDescriptor) = 0
    }

    @Test fun d6FindsTheRegisteredSerializer() {
        // assertSame demands the registered instance itself, found by the name "Circle" when
        // decoding and by the value's class when encoding.
        assertSame(Circle.serializer(), FontAndIconHelper.findDeserializerOrThrow(base, decoder, "Circle"))
        assertSame(Circle.serializer(), FontAndIconHelper.findSerializerOrThrow(base, encoder, Circle(1)))
    }

    @Test fun d6NotRegisteredNamesTheSubclassAndTheBase() {
        // startsWith leaves room for text after the fixed prefix; only the null-discriminator
        // message is compared in full.
        fun message(call: () -> Unit) = assertThrows(SerializationException::class.java, call).message!!
        val notFound = "Serializer for subclass 'Square' is not found in the polymorphic scope of 'Shape'."
        assertTrue(message { FontAndIconHelper.findSerializerOrThrow(base, encoder, Square()) }.startsWith(notFound))
        assertTrue(message { FontAndIconHelper.findDeserializerOrThrow(base, decoder, "Square") }.startsWith(notFound))
        // No simple name (an anonymous class): the type's text stands in.
        assertTrue(message { FontAndIconHelper.findSerializerOrThrow(base, encoder, object : Shape {}) }
            .startsWith("Serializer for subclass 'class unnamed.FontHelpersTest"))
        assertEquals("Class discriminator was missing and no default serializers were registered in the polymorphic scope of 'Shape'.",
            message { FontAndIconHelper.findDeserializerOrThrow(base, decoder, null) })
    }

    /**
     * Each URL passed to the opener is appended, so the list shows both which page opened and that
     * exactly one did.
     */
    private fun helpPages(config: AppConfig?) = mutableListOf<String>().also { FontAndIconHelper.openHelpPage({ url -> it += url }, config) }

    @Test fun d9OpensTheConfiguredHttpsPage() {
        assertEquals(listOf("https://help.x/a"), helpPages(AppConfig(AppConfig.Links("https://help.x/a"))))
    }

    @Test fun d9FallsBackToTheFlavourPage() {
        val flavourPage = listOf("https://games.example/kashoport/")
        // The https test is case-sensitive, so an upper-case scheme is no https link either.
        for (config in listOf(AppConfig(AppConfig.Links("HTTPS://help.x/a")), AppConfig(AppConfig.Links(null)), AppConfig(null), null)) {
            assertEquals(flavourPage, helpPages(config))
        }
    }

    private val preview = UseCase("preview")
    private val capture = UseCase("capture")
    /**
     * Camera "0" opens at most two streams and supports only HDR; the passing and failing cases
     * below are sized against these limits.
     */
    private val camera = CameraInternal({ "0" }, 2, setOf("HDR"))

    /**
     * Each simulation asks for camera "0" with no effects and a fixed 30–30 frame-rate range.
     */
    private fun simulate(useCases: List<UseCase>, group: FeatureGroup?) =
        FontAndIconHelper.simulateAddUseCases({ "0" }, UseCaseRequest(useCases, emptyList<Any>(), Range(30, 30)), group)

    private fun provideCamera() {
        FontAndIconHelper.cameraUseCaseProvider =
            CameraProviderHolder(CameraRepository(camera), object : CameraCoordinator {}, object : ConfigFactory {}, object : SpecQuery {})
    }

    @Test fun d14UseCasesThatFitPass() {
        provideCamera()
        // Three entries, two use cases: the duplicate is counted once, so a two-stream camera takes them.
        simulate(listOf(preview, capture, preview), FeatureGroup(setOf("HDR")))
        // The camera's config starts as null, so DEFAULT shows that the simulation reached the
        // camera.
        assertEquals(CameraIds.DEFAULT, camera.config)
    }

    @Test fun d14UnsupportedIsACameraExceptionAndNoProviderAnIllegalState() {
        provideCamera()
        // Three distinct use cases exceed the two streams, and the adapter's
        // IllegalArgumentException is expected as the cause of the CameraException.
        val tooMany = assertThrows(CameraException::class.java) { simulate(listOf(preview, capture, UseCase("video")), null) }
        assertTrue(tooMany.cause is IllegalArgumentException)
        // FPS_60 is not among the camera's features, so one use case fails on the feature check
        // rather than on the stream count.
        val feature = assertThrows(CameraException::class.java) { simulate(listOf(preview), FeatureGroup(setOf("FPS_60"))) }
        assertTrue(feature.cause is IllegalArgumentException)
        assertNull(preview.featureGroup) // the group was only lent for the calculation
        FontAndIconHelper.cameraUseCaseProvider = null
        assertEquals("mCameraUseCaseAdapterProvider must be initialized first!",
            assertThrows(IllegalStateException::class.java) { simulate(listOf(preview), null) }.message)
    }

    /**
     * Takes the online records before the stats for readability; the helper reorders the arguments
     * for buildAchievements.
     */
    private fun achievements(records: Map<String, GameRecord>, online: List<OnlineRecord>, stats: PlayerStats, friends: Int, level: Int) =
        FontAndIconHelper.buildAchievements(records, stats, online, friends, level).map { it as Achievement }

    @Test fun d15TwelveEntriesWithTheirCountersAndTargets() {
        val list = achievements(mapOf("a" to GameRecord(3, 5), "b" to GameRecord(4, 2)),
            listOf(OnlineRecord("b", 2, 0, 0), OnlineRecord("c", 0, 1, 0)), PlayerStats(4, 2), 0, 5)
        // Tiers share one counter and differ only in target: wins 9 for the three win entries,
        // streak 4, games 3, friends 0 and level 5.
        assertEquals(listOf("first_win 9/1", "wins_10 9/10", "wins_50 9/50", "streak_3 4/3", "streak_7 4/7", "games_5 3/5",
            "games_10 3/10", "online_first 3/1", "online_win 2/1", "friend 0/1", "level_5 5/5", "level_10 5/10"),
            list.map { "${it.id} ${it.progress}/${it.target}" })
        with(ThemeColors) {
            assertEquals(listOf(winColor, winSeriesColor, activityColor, winColor, winSeriesColor, exploreColor, progressColor,
                exploreColor, winColor, socialColor, progressColor, activityColor), list.map { it.color })
        }
    }

    @Test fun d15UnplayedRecordsAddNoGameAndTheBestStreakCounts() {
        // The record with a second value of 0 gives games_5 a count of 0, yet its 3 still counts
        // toward first_win; the streak takes 6, the larger of the two stats.
        val list = achievements(mapOf("a" to GameRecord(3, 0)), listOf(OnlineRecord("d", 0, 0, 0)), PlayerStats(1, 6), 2, 1)
        assertEquals(listOf(3, 6, 0, 0, 2), listOf("first_win", "streak_3", "games_5", "online_first", "friend").map { id ->
            list.first { it.id == id }.progress
        })
    }

    /**
     * Every abstract member is given a do-nothing body, so createFromFontInfoWithFallback can be
     * called on a concrete instance.
     */
    private class Faces : FontAndIconHelper() {
        override fun createFromFontFamilyEntry(context: Context, entry: FontFamilyEntry, resources: Resources, style: Int) = null
        override fun createFromFontInfo(context: Context, fonts: Array<FontInfoEntry>, style: Int) = null
        override fun createFromResourcesFontFile(context: Context, resources: Resources, id: Int, path: String) = null
        override fun obtainResult() = ResultEntry()
        override fun invalidate() {}
        override fun setEnabled(enabled: Boolean) {}
        override fun setVisible(visible: Boolean) {}
        override fun start() {}
        override fun stop() {}
    }

    @Test fun d16SmallCalls() {
        assertEquals(DataRecord("n", "H"), FontAndIconHelper.newDataRecord(RecordSource("H"), "n"))
        val style = FontAndIconHelper.defaultTextStyle()
        assertSame(InitialValues.DEFAULT, style.value)
        // Each call returns a new style object that holds the same shared DEFAULT value.
        assertNotSame(style, FontAndIconHelper.defaultTextStyle())
        assertEquals("createFromFontInfoWithFallback must only be called on API 29+",
            assertThrows(IllegalStateException::class.java) { Faces().createFromFontInfoWithFallback(RuntimeEnvironment.getApplication(), emptyList<Any>(), 0) }.message)
    }

    @Test fun d16AwaitValueRunsOneScrollAndReturnsWhatItConsumed() = runTest {
        val priorities = mutableListOf<MutationPriority>()
        // Records each priority it is asked for, and its scope takes half of every requested
        // delta.
        val halfTaker = object : ScrollableTarget {
            override suspend fun scroll(priority: MutationPriority, block: suspend (ScrollScope) -> Unit) {
                priorities += priority
                block { it / 2 }
            }
        }
        // Two 16 ms frames of a linear 100: asks 50 (takes 25), then the rest 75 (takes 37.5).
        assertEquals(62.5f, FontAndIconHelper.awaitValue(halfTaker, 100f, AnimSpec(32) { it }), 0f)
        // One entry means exactly one scroll session for the whole animation, at default priority.
        assertEquals(listOf(MutationPriority.Default), priorities)
    }
}
