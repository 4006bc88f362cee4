/*
 * Turns JSON error bodies into messages for the user, after Gson parses each body into a map from
 * field name to a list of message strings. Each function reads its ResponseBody once with
 * string(), picks a list, joins it with newlines, and then either passes it to a callback or
 * returns it. The default handler sends the outdated-app notice to a different callback than other
 * errors. The message variant returns text with a fixed fallback. The booking variant maps the
 * response code and the keys present to numbered onArchitectureError calls.
 */
package nz.co.lanvivio.infrastructure.utils

import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import nz.co.lanvivio.ui.callbacks.ErrorCallback
import nz.co.lanvivio.ui.views.DefaultView
import okhttp3.ResponseBody
import java.util.ArrayList
import java.util.HashMap

fun processDefaultErrorModel(errorBody: ResponseBody, errorCallback: ErrorCallback) {
    // Parsing sits outside the try block, so an exception from reading or parsing the body goes to
    // the caller instead of the catch below.
    val messageObject = Gson().fromJson(errorBody.string(), HashMap::class.java) as HashMap<String, ArrayList<String>>

    try {
        if (messageObject.containsKey("")) {
            val messageList = messageObject[""]
            // Only an exact match of this sentence selects the outdated-app path; a list holding
            // it plus one other line shows both lines, separated by a newline.
            if (messageList != null && messageList.contains("Please download the latest app version from Google Play Store")) {
                val messages = TextUtils.join("\n", messageList)
                errorCallback.showOutdatedAppMessage(messages)
            } else {
                // If the key maps to null, the !! throws and the catch below shows the generic
                // message instead.
                val messages = TextUtils.join("\n", messageList!!)

                errorCallback.showErrorMessage("Error", messages)
            }
        }

    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)

        errorCallback.showErrorMessage("Error", "Unknown server error. Please try again later or contact NZ Blood Service App administrator.")
    }


}


fun processErrorResponseWithMessage(body: ResponseBody?): String {
    var messages = "Unknown server error. Please try again later or contact NZ Blood Service App administrator."
    try {
        // A null body gives Gson null input, so the result is null and the cast throws; the catch
        // then keeps the default text.
        val messageObject = Gson().fromJson(body?.string(), HashMap::class.java) as HashMap<String, ArrayList<String>>

        // Only the first error entry is reported
        for (errorValue in messageObject.keys) {
            // The first key comes from HashMap iteration order, which need not match the order of
            // fields in the response.
            messages = TextUtils.join("\n", messageObject[errorValue]!!)
            break
        }
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    return messages
}


fun processBookingResponseWithDialog(responseCode: Int, errorBody: ResponseBody, errorCallback: DefaultView) {
    val messageObject = Gson().fromJson(errorBody.string(), HashMap::class.java) as HashMap<String, ArrayList<String>>

    // For 400, errorType selects code 2 with the errorMessage list. For other codes,
    // donationTypeId (code 0) is checked before appointmentDateTime (code 1), and if neither key
    // is present nothing is shown.
    if (responseCode == 400) {
        if (messageObject.containsKey("errorType")) {
            val messages = TextUtils.join("\n", messageObject["errorMessage"]!!)

            errorCallback.onArchitectureError(2, messages)
        } else {
            errorCallback.showErrorMessage("Sorry this time slot is not available. Please re\u00adselect a different time slot.")
        }
    } else {
        if (messageObject.containsKey("donationTypeId")) {
            val messages = TextUtils.join("\n", messageObject["donationTypeId"]!!)

            errorCallback.onArchitectureError(0, messages)
        } else if (messageObject.containsKey("appointmentDateTime")) {
            val messages = TextUtils.join("\n", messageObject["appointmentDateTime"]!!)

            errorCallback.onArchitectureError(1, messages)
        }
    }
}
