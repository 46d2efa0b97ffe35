// Stands in for CameraX's use-case binding parts (camera repository, cameras, use cases, feature groups, CameraUseCaseAdapter): small in-process fakes whose adapter decides whether use cases fit a camera's stream limits.
package unnamed

import android.util.Range

fun interface CameraInfo {
    fun cameraId(): String
}

/** The default camera config. */
enum class CameraIds { DEFAULT }

/** The layout of a camera's output when two are composed. */
enum class CompositionSettings { DEFAULT }

interface CameraCoordinator

interface ConfigFactory

interface SpecQuery

/** The providers' parts that simulateAddUseCases builds its adapter from. */
class CameraProviderHolder(
    @JvmField val cameraRepository: CameraRepository,
    @JvmField val cameraCoordinator: CameraCoordinator,
    @JvmField val configFactory: ConfigFactory,
    @JvmField val specQuery: SpecQuery,
)

/** A set of features (e.g. "HDR", "FPS_60") use cases ask the camera for together. */
class FeatureGroup(@JvmField val features: Set<String>) {
    override fun toString(): String = "FeatureGroup$features"
}

/** A use case: one output stream of the camera, with the feature group applied to it. */
class UseCase(@JvmField val name: String) {
    @JvmField var featureGroup: FeatureGroup? = null

    override fun toString(): String = name
}

/** A camera that opens at most `maxStreams` streams at once and supports `features`. */
class CameraInternal(private val info: CameraInfo, @JvmField val maxStreams: Int, @JvmField val features: Set<String>) {
    @JvmField var config: CameraIds? = null

    fun cameraInfo(): CameraInfo = info

    fun setConfig(config: CameraIds) {
        this.config = config
    }
}

class CameraRepository(vararg cameras: CameraInternal) {
    private val byId = cameras.associateBy { it.cameraInfo().cameraId() }

    fun getCamera(id: String): CameraInternal = byId[id] ?: throw IllegalArgumentException("Invalid camera: $id")
}

/** A camera's info as seen under a config. */
class CameraIdentity(@JvmField val cameraInfo: CameraInfo, @JvmField val config: CameraIds)

/** A session's request: the use cases to add, the effects and the target frame-rate range. */
class UseCaseRequest(@JvmField val useCases: List<UseCase>, @JvmField val effects: List<*>, @JvmField val frameRateRange: Range<Int>)

class CameraException(cause: Throwable) : Exception(cause)

/** Binds use cases to a camera (and an optional second one); `appUseCases` are those bound so far. */
@Suppress("UNUSED_PARAMETER")
class UseCaseAdapter(
    camera: CameraInternal, secondary: CameraInternal?, identity: CameraIdentity, secondaryIdentity: CameraIdentity?,
    settings: CompositionSettings, secondarySettings: CompositionSettings,
    coordinator: CameraCoordinator, configFactory: ConfigFactory, specQuery: SpecQuery,
) {
    @JvmField val lock = Any()
    @JvmField val primaryCamera = camera
    @JvmField val secondaryCamera = secondary
    @JvmField val cameraConfig = identity.config
    @JvmField val appUseCases = ArrayList<UseCase>()
    @JvmField var effects: List<*> = emptyList<Any?>()
    @JvmField var frameRateRange: Range<*>? = null

    /** Throws IllegalArgumentException when the use cases need more streams or features than a camera has. */
    fun calculateSuggestedSpecs(useCases: Collection<Any?>, hasSecondary: Boolean) {
        val features = useCases.flatMap { (it as UseCase).featureGroup?.features.orEmpty() }.toSet()
        for (camera in listOfNotNull(primaryCamera, secondaryCamera.takeIf { hasSecondary })) {
            val id = camera.cameraInfo().cameraId()
            require(useCases.size <= camera.maxStreams) {
                "No supported surface combination is found for camera device - Id : $id. May be attempting to bind too many use cases."
            }
            require(camera.features.containsAll(features)) { "Camera $id does not support ${features - camera.features}" }
        }
    }

    companion object {
        /** Gives each use case `group` and returns the groups they had. */
        @JvmStatic fun applyFeatureGroup(useCases: Set<Any?>, group: FeatureGroup?): Map<UseCase, FeatureGroup?> {
            val previous = LinkedHashMap<UseCase, FeatureGroup?>()
            for (useCase in useCases) {
                useCase as UseCase
                previous[useCase] = useCase.featureGroup
                useCase.featureGroup = group
            }
            return previous
        }

        @JvmStatic fun restoreFeatureGroup(previous: Map<UseCase, FeatureGroup?>) {
            for ((useCase, group) in previous) useCase.featureGroup = group
        }
    }
}
