/*
 * Exception that only carries a message string, passed straight to Exception.
 */
package nz.co.lanvivio

class NonEligibleAgeToDonateException(message: String) : Exception(message)
