/*
 * Base for trackers that locate a player object inside an ad, off the caller's thread.
 * extractAsync launches a coroutine that first searches the view tree, then the cached reflection
 * search. It delivers the result on the callback dispatcher, or hands the lookup to a poller when
 * nothing was found. The single job field is shared with cancelJob, which subclasses call from
 * releaseResources.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerTracker(
    val playerParams: PlayerParams
) : AudioPlayerBase(playerParams) {

    /**
     * Holds only the job from the most recent extractAsync call.
     */
    private var job: Job? = null

    private fun <T> extractView(
        extract: Class<T>,
        fromObject: Any?
    ): T? {
        // The view-tree search runs only for ViewGroup types. A MediaPlayer target, for example,
        // always skips straight to extractFromMediator.
        val view = if (isExtractable(extract, fromObject)) {
            if (fromObject is Activity) {
                ViewFinder.findViewByClassName(
                    fromObject,
                    arrayOf(extract.name)
                )
            } else {
                ViewFinder.findViewByClassNameInTree(
                    fromObject as? ViewGroup,
                    arrayOf(extract.name)
                )
            }
        } else {
            null
        }
        // A miss in the view tree, or an unsearchable input, falls back to the cached reflection
        // search.
        if (view == null) {
            return extractFromMediator(extract, fromObject)
        } else {
            return view as T?
        }
    }

    fun <T> extractAsync(
        extract: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit
    )  {
        job = playerParams.coroutineScope.launch {
            // Cancellation is checked before and after the possibly slow extraction, so a
            // cancelled job never reaches the callback.
            ensureActive()
            val player = extractView(extract, fromObject)
            ensureActive()
            ensureNonNull(player, extract)
            withContext(playerParams.callbackDispatcher) {
                // Order of outcomes: a found player goes straight to the callback. Otherwise, if
                // poller params exist, polling takes over; if not, the callback gets null.
                player?.let {
                    callback(player)
                } ?: playerParams.dynamicPollerParams?.let {
                    pollUntilAvailable(
                        it,
                        extract,
                        fromObject,
                        callback
                    )
                } ?: run {
                    callback(null)
                }
            }
        }
    }

    private fun <T> ensureNonNull(player: T?, extract: Class<T>) {
        if (player != null) {
            Unit
        }
    }


    private fun <T> pollUntilAvailable(
        dynamicPollerParams: PollerConfig,
        extract: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit
    ) {
        // The poller is given a lambda that reruns the same extraction, and whatever it reports is
        // forwarded to the callback.
        DynamicPoller.create(dynamicPollerParams, { extractView(extract, fromObject) }) {
            callback(it)
        }
    }


    fun cancelJob() {
        // Clearing the field makes a second call a no-op.
        job?.cancel()
        job = null
    }

    private fun <T> extractFromMediator(
        extract: Class<T>,
        fromObject: Any?
    ): T? {
        // Looks up by the tracker's reflection id and the md value from adDetails.
        return DeepSearch.findCachedDefault<T>(
            playerParams.reflectionId,
            extract,
            fromObject,
            adDetails().md
        )
    }

    private fun <T> isExtractable(
        extract: Class<T>,
        fromObject: Any?
    ) =
        ViewGroup::class.java.isAssignableFrom(extract)
                && (fromObject is Activity || fromObject is ViewGroup)
}
