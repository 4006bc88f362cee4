/*
 * Loads the certificates bundled in the app's "cert" asset folder: it lists that folder's files,
 * opens each one, parses a single certificate from it with one shared CertificateFactory, and
 * returns the collected certificates as a list.
 */
package nz.co.lanvivio.infrastructure.network

import android.content.Context
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Locale

class CertificateAssetManager(private val context: Context) {

    fun getCertificates(): List<Certificate> {
        val certList = mutableListOf<Certificate>()
        val stream = context.assets
        // A null listing skips the loop, so the result is an empty list.
        val list = stream.list("cert")
        val cf = CertificateFactory.getInstance("")
        list?.forEach { file ->
            val f = String.format(Locale.ENGLISH, "", "cert", file)
            val inputstream = stream.open(f)
            try {
                val ca = cf.generateCertificate(inputstream)
                certList.add(ca)
            } finally {
                inputstream.close()
            }
        }
        return certList.toList()
    }
}
