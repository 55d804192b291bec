/*
 * Holds one required and two optional AdKey values used as reflection ids for a native ad, with
 * value-style equality, hashing and text output.
 */
package p.haeg.mediation

class NativeAdReflectionIds(
    val jsonReflectionId: AdKey,
    val objectReflectionId: AdKey?,
    val customObjectReflectionId: AdKey?
) {
    constructor(jsonReflectionId: AdKey) : this(
        jsonReflectionId,
        null,
        null
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeAdReflectionIds) return false

        // Fields are compared by reference, not with equals.
        return jsonReflectionId === other.jsonReflectionId &&
                objectReflectionId === other.objectReflectionId &&
                customObjectReflectionId === other.customObjectReflectionId
    }

    override fun hashCode(): Int {
        var result = jsonReflectionId.hashCode()
        // A null field hashes to 0 through Kotlin's nullable hashCode, so an instance from the
        // one-argument constructor hashes to 961 times jsonReflectionId.hashCode().
        result = 31 * result + (objectReflectionId.hashCode())
        result = 31 * result + (customObjectReflectionId.hashCode())
        return result
    }

    override fun toString(): String {
        return "AdmobGamNativeAdReflectionIds(jsonReflectionId=$jsonReflectionId, objectReflectionId=$objectReflectionId, customObjectReflectionId=$customObjectReflectionId)"
    }
}
