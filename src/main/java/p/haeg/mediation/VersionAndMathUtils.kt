/*
 * Standalone helpers with no shared state: a silent coroutine exception handler, numeric version
 * comparison, population standard deviation, store URL building, and checks for cookie-manager
 * availability and Base64 text.
 */
@file:JvmName("VersionAndMathUtils")

package p.haeg.mediation

import android.webkit.CookieManager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * When installed in a coroutine context, it discards uncaught exceptions, so failures in those
 * coroutines leave no trace.
 */
val exceptionHandler: CoroutineExceptionHandler =
    object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // do nothing
        }
    }

/**
 * Compares dot-separated parts as numbers, so "1.10" is greater than "1.9". If all shared parts
 * are equal, the version with more parts is greater, so "1.2.0" beats "1.2". A non-numeric part
 * throws NumberFormatException.
 */
fun compareVersions(firstVersion: String, secondVersion: String): Int {
    if (firstVersion == secondVersion) return 0

    val firstParts = firstVersion.split(".")
    val secondParts = secondVersion.split(".")

    for (i in 0 until min(firstParts.size, secondParts.size)) {
        val firstPart = firstParts[i].toInt()
        val secondPart = secondParts[i].toInt()

        if (firstPart > secondPart) return 1
        if (firstPart < secondPart) return -1
    }

    if (firstParts.size > secondParts.size) return 1
    if (firstParts.size < secondParts.size) return -1

    return 0
}

/**
 * Population deviation, truncated to a Long: for 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5, the
 * variance 4 and the result 2.
 */
fun standardDeviation(listOfNumbers: List<Long>): Long {
    if (listOfNumbers.isEmpty()) return 0L
    val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
    val variance = listOfNumbers.asSequence()
        .map { it - mean }
        .map { it * it }
        .average()
    return sqrt(variance).toLong()
}

/**
 * A null id is inserted as the text "null".
 */
fun buildPlayStoreUrl(applicationId: String?): String {
    return "https://play.google.com/store/apps/details?id=$applicationId"
}

fun isCookieManagerAvailable(): Boolean {
    // Availability means getInstance returned without throwing; any exception is caught and
    // reported as false.
    fun getCookieManagerInstance() = runCatching { CookieManager.getInstance() }

    return getCookieManagerInstance().isSuccess
}

// Regular expression to validate Base64 strings
fun isBase64(data: String?): Boolean {
    val regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
    // A null input fails first, and lengths not divisible by 4 are rejected before the regex runs.
    return data != null && data.length % 4 == 0 && data.matches(regex.toRegex())
}

fun singletonList(strData: String) = listOf(strData)
