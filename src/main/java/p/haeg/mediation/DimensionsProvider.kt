/*
 * Reports integer width, height and margin values.
 */
package p.haeg.mediation

interface DimensionsProvider {
    fun getWidth(): Int
    fun getHeight(): Int
    fun getMargin(): Int
}
