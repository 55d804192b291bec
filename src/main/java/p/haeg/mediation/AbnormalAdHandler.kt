/*
 * Checks a stored abnormal-ad record against the current mediation parameters. It appends network,
 * format, origin and block details to a status message and logs an error for each inconsistency it
 * finds. While ImpressionTracker is enabled, handleAbnormalAd only parks its parameters in
 * companion state, which every handler instance shares. handleForceClose then sets the replay
 * flag, restores those parameters and runs the check for real. The full check runs only during
 * that replay or when tracking is off.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import java.util.concurrent.TimeUnit

class AbnormalAdHandler(
   var adNetworkParams: AdNetworkParams?
): DebugLogger() {

    /**
     * Each deferred call overwrites pendingParams, so only the most recent caller's parameters are
     * replayed by handleForceClose.
     */
    fun handleAbnormalAd(abnormalAdId: String) {
        // Defer the check until the force close has been handled
        if (ImpressionTracker.isEnabled && !isForceCloseHandling) {
            pendingParams = adNetworkParams
            return
        }
        Cleaner.clean()
        val adNetworkParams = adNetworkParams ?: run {
            logError("ABNORMAL_AD -> AdNetworkParams are empty!")
            return
        }
        var customMsg: String?
        setStatusMessage(adNetworkParams.mediatorExtraData?.let { "ABNORMAL_AD -> ${it.sdk.displayName}" } ?: "")


        // Appended on every exit path after the network prefix; a missing mediatorExtraData
        // renders as " Mediation[null]" through Kotlin string templating.
        val SDKOrigin = " Mediation" + "[${adNetworkParams.mediatorExtraData?.sdkOrigin?.displayName}]"

        val abnormalAdInDb: List<AbNormalAd>

        try {
            // Any exception from the query ends the check after logging, with no record inspected.
            abnormalAdInDb = LocalStorage.fileManager.query(
                WhereClause(
                    sql = StringBuilder().append("SELECT * FROM ").append("abnormal_table").append(" WHERE iuuid=?"),
                    param = arrayOf(abnormalAdId)
                ), AbNormalAdDao()
            )
        } catch (e: Exception) {
            setStatusMessage(statusMessage + SDKOrigin)
            logError("Problem when querying Abnormal from DB[$e]")
            return
        }

        if(abnormalAdInDb.isEmpty()) {
            setStatusMessage(statusMessage + SDKOrigin)
            logError("Abnormal is not saved in DB by impressionID[$abnormalAdId]")
            return
        }

        // Duplicates are only reported; the check continues with the first row returned.
        if(abnormalAdInDb.size > 1) {
            setStatusMessage(statusMessage + SDKOrigin )
            logError("Abnormal is not unique in DB by impressionID[$abnormalAdId] NumberOfAdsInDB[${abnormalAdInDb.size}]")
        }

        val ad = abnormalAdInDb.first()

        // A negative class marks it as absent, e.g. -1 adds nothing to the status, while 2 adds "
        // ADFC[2]".
        val isAdFormatClassValid = ad.ad_format_class  >= 0

        val impressionsListAdFormatClass = if (isAdFormatClassValid) " ADFC[${ad.ad_format_class}]" else ""
        val adFormat = AdFormat.valueFrom(ad.ad_format)

        setStatusMessage(statusMessage + "[${ad.ad_network_ver}, $adFormat]" + impressionsListAdFormatClass + SDKOrigin )


        val impressionsListAdIsNetworkWrong =  ad.ad_network != adNetworkParams.mediatorExtraData?.sdk?.id

        if(impressionsListAdIsNetworkWrong) {
            logError("Ad network is wrong")
        }

        // Kept in a variable so the rewarded log below can strip the block reasons back out of
        // statusMessage.
        customMsg = "Block Reasons[" + ad.blocked_triggers.joinToString("|") + "]"
        setStatusMessage(statusMessage + customMsg + " ImpUUID[$abnormalAdId]")

        if(ad.display_time <= 0) {
            logError("Display time is empty:")
        }

        // Reaching here with the tracker enabled means this is the force-close replay; disabling
        // it stops later calls from being deferred again.
        if (ImpressionTracker.isEnabled) {
            ImpressionTracker.isEnabled = false
            if (adFormat == AdFormat.REWARDED) {
                RewardTracker.logReward(statusMessage.replace(customMsg, ""))
            }
            if (ad.blocked_triggers.isEmpty()) {
                logError("Force close happened, but block reasons are empty in abnormal Ad!")
            } else {
                try {
                    // first() throws NoSuchElementException when the force-close reason is absent,
                    // which the catch below turns into a logged error.
                    ad.blocked_triggers.first { it == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id }
                    val blockInterval = ad.block_time - ad.display_time
                    // Truncates toward zero, e.g. display 1000 ms and block 6500 ms give 5500 ms,
                    // which is 5 seconds.
                    val blockIntervalSeconds = TimeUnit.MILLISECONDS.toSeconds(blockInterval)
                    // Uses the configured timeout, raised to at least the settings' block seconds;
                    // every non-interstitial format uses the rewarded pair, and there is no
                    // expectation when sdkConfiguration is null.
                    val expectedTimeInSeconds = when (adFormat) {
                         AdFormat.INTERSTITIAL -> SdkManager.sdkConfiguration?.getInterstitialTimeout()?.coerceAtLeast(ActivityHelper.settings.interstitialBlockSeconds())
                         else                  -> SdkManager.sdkConfiguration?.getRewardedTimeout()?.coerceAtLeast(ActivityHelper.settings.rewardedBlockSeconds())
                    }

                    // Requires an exact match in whole seconds, so a gap of 4 against an expected
                    // 5 is reported.
                    if (expectedTimeInSeconds == null || blockIntervalSeconds != expectedTimeInSeconds) {
                        logError("Blocking time is not correct: is[$blockIntervalSeconds]" + "Seconds should be[${expectedTimeInSeconds}]")
                    }
                } catch (ex: NoSuchElementException) {
                    logError("Force close happened, but block reasons does not contains[APP_EXPERIENCE_FORCE_CLOSE_AD]!")
                }
            }
        }

        if (ad.creative_id.isEmpty()) {
            logError("Creative ID is empty:")
        } else if (ad.creative_id.startsWith("AH")) {
            logError("Incorrect Creative ID [Starts with AH]:")

        }

        if (ad.unit_id.isEmpty()) {
            logError("Unit ID is empty:")

        }

        if (ad.pimp_id.isEmpty()) {
            logError("Pimp ID is empty:")

        }

        if (ad.ad_network_ver.isEmpty()) {
            logError("Ad network version is empty:")

        }

        // The success line with the CHECKBOX code is logged only when isError() reports no error.
        if(!isError()) {
            logInfo(AdErrorType.CHECKBOX.code + statusMessage)
        }

    }

    fun handleForceClose(impressionId: String) {
        // The flag lets the replayed handleAbnormalAd pass its deferral check; it is cleared again
        // only when parameters were pending.
        isForceCloseHandling = true
        pendingParams?.let {
            adNetworkParams = it
            handleAbnormalAd(impressionId)
            isForceCloseHandling = false
            pendingParams = null
        }
    }

    companion object {
        private var isForceCloseHandling = false
        private var pendingParams: AdNetworkParams? = null
    }



}
