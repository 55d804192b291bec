/*
 * Keeps a status message and an error flag for subclasses, and writes info and error lines to the
 * Android log under one fixed tag.
 */
package p.haeg.mediation

import android.util.Log

abstract class AppHarbrDebugLogger {
    private val TAG = "[AppHarbrSDKTest]"

    private var statusMessage = ""

    var hasError = false

    fun getStatusMessage(): String{
        return statusMessage
    }

    fun setStatusMessage(msg: String){
        statusMessage = msg
    }

    fun logInfo(msg: String){
        Log.i(TAG, msg)
    }

    fun logError(msg: String){
        // Each error line ends with the current status message, so set that message before logging
        // the error.
        Log.i(TAG,LogTag.ERROR.label() +  msg + " " + statusMessage)
        hasError = true
    }

    fun isError():Boolean{
       return  hasError
    }
}
