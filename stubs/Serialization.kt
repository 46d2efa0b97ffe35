// Stands in for kotlinx.serialization's polymorphic lookup under the names the code calls, over the real AbstractPolymorphicSerializer: PolymorphicSerializerBase, DecodingContext, EncodingContext, SerializerStrategy, TypeRefs, SerializationErrors.
@file:OptIn(InternalSerializationApi::class)

package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

typealias DecodingContext = CompositeDecoder
typealias EncodingContext = Encoder

/** A subclass serializer found in a polymorphic scope; the modules register KSerializers. */
typealias SerializerStrategy = KSerializer<*>

/** The subclass lookup of a real polymorphic serializer (PolymorphicSerializer, SealedClassSerializer). */
class PolymorphicSerializerBase(polymorphic: KSerializer<*>) {
    private val serializer = polymorphic as AbstractPolymorphicSerializer<*>

    /** The serializer registered in the decoder's module under `className` (a serial name), or null. */
    fun findByName(decoder: DecodingContext, className: String?): SerializerStrategy? =
        serializer.findPolymorphicSerializerOrNull(decoder, className) as SerializerStrategy?

    /** The serializer registered in the encoder's module for `value`'s class, or null. */
    @Suppress("UNCHECKED_CAST")
    fun findForValue(encoder: EncodingContext, value: Any): SerializerStrategy? =
        (serializer as AbstractPolymorphicSerializer<Any>).findPolymorphicSerializerOrNull(encoder, value) as SerializerStrategy?

    fun baseType(): TypeRef = TypeRef(serializer.baseClass)
}

/** A class reference whose simple name is read with a call. */
class TypeRef(@JvmField val type: KClass<*>) {
    fun simpleName(): String? = type.simpleName

    override fun toString(): String = type.toString()
}

object TypeRefs {
    @JvmStatic fun of(type: Class<*>): TypeRef = TypeRef(type.kotlin)
}

object SerializationErrors {
    /** kotlinx's not-registered error: a null name means the class discriminator was missing. */
    @JvmStatic fun throwNotRegistered(baseType: TypeRef, subclassName: String?): Nothing {
        val base = baseType.simpleName()
        val scope = "in the polymorphic scope of '$base'"
        throw SerializationException(
            if (subclassName == null) "Class discriminator was missing and no default serializers were registered $scope."
            else "Serializer for subclass '$subclassName' is not found $scope.\n" +
                "Check if class with serial name '$subclassName' exists and serializer is registered in a corresponding SerializersModule.\n" +
                "To be registered automatically, class '$subclassName' has to be '@Serializable', and the base class '$base' has to be sealed and '@Serializable'."
        )
    }
}
