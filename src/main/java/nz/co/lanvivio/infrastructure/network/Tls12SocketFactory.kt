/*
 * Decorates another SSLSocketFactory. Each createSocket overload asks the delegate for the socket,
 * then sets its enabled protocols before returning it. The cipher-suite queries pass straight
 * through to the delegate.
 */
package nz.co.lanvivio.infrastructure.network

import java.net.InetAddress
import java.net.Socket

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Wraps a socket factory so every socket it makes has TLS 1.2 turned on, which Lollipop and below
 * support but leave off.
 */
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over the already connected socket s. autoClose decides whether closing the TLS
     * socket also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            enableTls12(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket =
            enableTls12(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket =
            enableTls12(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTls12(socket: Socket): Socket {
        // A plain Socket from the delegate is returned untouched.
        if (socket is SSLSocket) {
            // This replaces the whole protocol list rather than adding to it. A socket from this
            // factory offers TLS 1.2 only, so TLS 1.0 and 1.1 are turned off even where the
            // delegate enabled them.
            socket.enabledProtocols = arrayOf("TLSv1.2")
        }
        return socket
    }
}
