/*
 * Reports whether a string parses as JSON: an empty string gives null and malformed text throws,
 * and both cases return false.
 */
package nz.co.lanvivio.infrastructure.utils.extensions

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException

fun Gson.isJSONValid(jsonString: String): Boolean {
    return try {
        fromJson(jsonString, JsonElement::class.java) != null
    } catch (ex: JsonSyntaxException) {
        false
    }
}
