package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object SdkHolder {

    val blockListHolder = JsonConfigReader(BlacklistConfig())
    /**
     * Both casts throw on first access of SdkHolder if the readers return other config types.
     */
    val blockListConfig = blockListHolder.getBaseConfig() as BlacklistConfig
    val sdkConfigHolder = JsonConfigReader(SdkConfigService())
    val sdkConfig = sdkConfigHolder.getBaseConfig() as SdkConfigService
    val dataHelper = WrapperScriptCache()

    /**
     * Launches the SDK initialization and, once it completes, starts the service runner with the held configs.
     * @param serviceCoroutineDispatcher the coroutine dispatcher to be used for service runner
     * @param callbackCoroutineDispatcher the coroutine dispatcher to be used for callback
     * @param ahCallback the callback to be called when initialization is complete
     */
    fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ConfigCallback
    ) {
        // Runs init on the service dispatcher within the shared default scope.
        CoroutineHolder.defaultScope.launch(serviceCoroutineDispatcher) {
            SdkInitHelper.runSdkInit()
        }.invokeOnCompletion {
            ServiceRunner.startSynchronizer(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig,
                dataHelper)
        }
    }

}
