// Stands in for Compose's text and icon emitters (Material Text, Icon), the platform composition locals (clipboard, accessibility, URI handler) with their Android services, string resources and text units, and a QR code image drawn with zxing.
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.runtime.staticCompositionLocalOf
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.math.roundToInt

/** The context the composition shows in: the current activity, else the application. */
internal fun appContext(): Context = AppContext.activityRef?.get() ?: AppContext.application!!

/** ClipboardManager: puts plain text on the clipboard. */
fun interface ClipboardAccess {
    fun setText(text: String)
}

/** UriHandler: opens a URI. */
fun interface UriOpener {
    fun open(url: String)
}

/** The platform's composition locals; unprovided, the clipboard and URI handler are Android's and there is no accessibility helper. */
object Locals {
    @JvmField val CLIPBOARD = staticCompositionLocalOf<Any?> {
        ClipboardAccess { text ->
            (appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("plain text", text))
        }
    }
    @JvmField val ACCESSIBILITY = staticCompositionLocalOf<Any?> { null }
    @JvmField val URI_HANDLER = staticCompositionLocalOf<Any?> {
        UriOpener { url ->
            val context = appContext()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

typealias UriLocals = Locals

object ResourceHelpers {
    /** The Rounded.Wifi icon once built. */
    var wifi: VectorIcon? = null

    @JvmStatic fun stringResource(id: Int, composer: UiComposer): String = appContext().getString(id)

    /** A TextUnit: the unit type (0x1_0000_0000 sp, 0x2_0000_0000 em) with the value's float bits. */
    @JvmStatic fun textUnitOf(value: Float, type: Long): Long = type or (value.toRawBits().toLong() and 0xFFFFFFFFL)
}

object TextViews {
    /** How a text node shows its text; a null takes the style's value. */
    data class Style(
        val style: TextStyleSpec?, val color: Long?, val fontSize: Long?, val letterSpacing: Long?, val textAlign: TextAlignment?,
        val lineHeight: Long?, val overflow: Int, val softWrap: Boolean, val maxLines: Int, val minLines: Int,
    ) : ModifierElement

    private val SET_TEXT: (UiNode, Any?) -> Unit = { node, value -> node.text = value as String }

    /**
     * Material Text$default: a text node. Mask bits follow its 18 parameters (text 0, modifier 1, color 2,
     * fontSize 4, letterSpacing 8, textAlign 10, lineHeight 11, overflow 12, softWrap 13, maxLines 14,
     * minLines 15, style 17); defaults: clip, soft wrap, no line limit, one line at least.
     */
    @JvmStatic
    fun Text(
        text: String, modifier: UiModifier?, color: Long, fontSize: Long, letterSpacing: Long, textAlign: TextAlignment?,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: TextStyleSpec?,
        composer: UiComposer, changed: Int, changed1: Int, defaults: Int,
    ) {
        fun given(bit: Int) = defaults and (1 shl bit) == 0
        val spec = Style(
            style.takeIf { given(17) }, color.takeIf { given(2) }, fontSize.takeIf { given(4) }, letterSpacing.takeIf { given(8) },
            textAlign.takeIf { given(10) }, lineHeight.takeIf { given(11) }, if (given(12)) overflow else 1, !given(13) || softWrap,
            if (given(14)) maxLines else Int.MAX_VALUE, if (given(15)) minLines else 1,
        )
        val base = (if (given(1)) modifier else null) ?: EmptyModifier.INSTANCE
        composer.emit(SpacerPolicy.INSTANCE, base.then(spec)) { NodeUpdater.set(SET_TEXT, composer, text) }
    }
}

/** A Text in the default style, with an optional colour and font size. */
internal fun UiComposer.label(text: String, color: Long? = null, fontSize: Long? = null) {
    val mask = 0x3FFFE and (if (color != null) 4 else 0).inv() and (if (fontSize != null) 16 else 0).inv()
    TextViews.Text(text, null, color ?: 0L, fontSize ?: 0L, 0L, null, 0L, 0, false, 0, 0, null, this, 0, 0, mask)
}

object IconView {
    /** Paints `image` (a vector icon or a bitmap) over the node, tinted with `tint` unless null. */
    data class Paint(val image: Any, val tint: Long?) : ModifierElement

    /** Material Icon$default(imageVector, contentDescription, modifier, tint): a node painting the icon; a described icon is an image to accessibility. */
    @JvmStatic
    fun Icon(changed: Int, defaults: Int, tint: Long, composer: UiComposer, icon: VectorIcon, modifier: UiModifier, contentDescription: String?) {
        val description = if (defaults and 2 != 0) null else contentDescription
        var painted = (if (defaults and 4 != 0) EmptyModifier.INSTANCE else modifier).then(Paint(icon, if (defaults and 8 != 0) null else tint))
        if (description != null) painted = painted.properties("ContentDescription" to description, "Role" to "Image")
        composer.emit(SpacerPolicy.INSTANCE, painted)
    }
}

object QrCodeView {
    /** A `size` dp square showing the QR code of `content`, black on white. */
    @JvmStatic
    fun show(content: String, modifier: UiModifier?, size: Float, contentDescription: String, composer: UiComposer, changed: Int) {
        val pixels = (size * Resources.getSystem().displayMetrics.density).roundToInt()
        val image = composer.remember(content) { draw(content, pixels) }
        val shown = SizeModifiers.size(modifier ?: EmptyModifier.INSTANCE, size).then(IconView.Paint(image, null))
        composer.emit(SpacerPolicy.INSTANCE, shown.properties("ContentDescription" to contentDescription, "Role" to "Image"))
    }

    private fun draw(content: String, pixels: Int): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, pixels, pixels)
        val width = matrix.width
        val colors = IntArray(width * matrix.height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(colors, width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
