package nz.co.lanvivio.infrastructure.network

import kotlinx.coroutines.runBlocking

import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.network.session.ClientSession

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(private val msalProviderMultiple: MsalProviderMultiple, val clientSession: ClientSession) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request()
        // Check if the request made was previously made as an authenticated request.
        if (request.header("Authorization") != null) {
            return null // Give up, we've already attempted to authenticate.
        }

        runBlocking {
            // Refresh the token and store it in the session.
            msalProviderMultiple.refreshTokenIfNeeded()?.let {
                clientSession.accessToken = it
            }
        }

        return request.newBuilder()
                .header("Authorization", "Bearer ${clientSession.accessToken ?: ""}")
                .build()
    }
}
