package nz.co.lanvivio.infrastructure.network

import android.content.Context
import android.os.Build

import java.security.KeyStore
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

object PublicHttpClient {
    fun create(context: Context,
               certificateAssetManager: CertificateAssetManager): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val interceptor = Interceptor { chain ->
            val request = chain.request()
                .newBuilder()
                .addHeader("NZB-App-Version", "1.10.9".split(*charArrayOf())[0])
                .addHeader("Ocp-Apim-Subscription-Key", "")
                .build()
            chain.proceed(request)
        }

        builder.addInterceptor(interceptor)
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)

        val clientBuilder = builder.enableTls12AndTrustedCertificateForLollipopAndBelow(context, certificateAssetManager)
        return clientBuilder.build()
    }

    private fun OkHttpClient.Builder.enableTls12AndTrustedCertificateForLollipopAndBelow(
            context: Context,
            certificateAssetManager: CertificateAssetManager
    ): OkHttpClient.Builder {
        // On Lollipop and below, enable TLS 1.2 and trust the certificates bundled in the assets.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            val updatedTrustManagerSSLContext = createNewSSLContextWithUpdatedTrustManager(context, certificateAssetManager)
            this.sslSocketFactory(Tls12SocketFactory(updatedTrustManagerSSLContext.socketFactory))
            val connectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA
                    )
                    .build()
            this.connectionSpecs(Collections.singletonList(connectionSpec))
        }
        return this
    }

    /**
     * Builds an SSLContext whose trust managers trust the certificates
     * bundled in the app assets
     *
     * @param context The app context
     * @return SSLContext configured with the new TrustManagers
     */
    private fun createNewSSLContextWithUpdatedTrustManager(
            context: Context,
            certificateAssetManager: CertificateAssetManager
    ): SSLContext {
        // 1. List of all the bundled certificates
        val certificateList = certificateAssetManager.getCertificates()

        // 2. Create a KeyStore and add the certificates to the KeyStore
        val keyStoreType = KeyStore.getDefaultType()
        val keyStore = KeyStore.getInstance(keyStoreType)
        keyStore.load(null, null)
        certificateList.forEachIndexed { index, certificate ->
            val certificateAlias = index.toString()
            keyStore.setCertificateEntry(certificateAlias, certificate)
        }

        // 3. Create a TrustManager based on the KeyStore certificates
        val tmfAlgorithm: String = TrustManagerFactory.getDefaultAlgorithm()
        val tmf: TrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
        tmf.init(keyStore)

        // Explicitly request a TLS instance of SSLContext
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, tmf.trustManagers, null)
        return sslContext

    }
}
