/*
 * Adds a LOG_D extension on any receiver that takes a tag and a message; its body is empty.
 */
package nz.co.lanvivio.infrastructure.utils.extensions

fun Any.LOG_D(identifier: String, message: String) {
}
