package nz.co.lanvivio.infrastructure.utils.extensions

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Only JsonSyntaxException maps to false; any other exception still propagates.
 */
fun Gson.isJSONValid(jsonString: String): Boolean {
    return try {
        fromJson(jsonString, Any::class.java)
        true
    } catch (ex: JsonSyntaxException) {
        false
    }
}
