/*
 * Builds Azure AD B2C authority URLs and request scopes from string resources resolved through
 * kodein.
 */
package nz.co.lanvivio.infrastructure.msal

import android.content.res.Resources
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.app.R
import nz.co.lanvivio.kodein

internal object B2CConfiguration {

    /**
     * Read once on first access of the object, so kodein must already supply Resources.
     */
    private val azureAdB2CHostName: String = kodein.instance<Resources>().getString(R.string.ad_b2c_host_name)
    private val tenantName: String = kodein.instance<Resources>().getString(R.string.ad_b2c_tenant_name)


    /** Builds the B2C authority URL for the given policy. */
    fun getAuthorityFromPolicyName(policyName: String): String {
        return "https://$azureAdB2CHostName/$tenantName/$policyName/"
    }

    fun getScopes(): List<String> {

        // Looked up on every call, unlike the host and tenant fields.
        return arrayOf<String>(
                kodein.instance<Resources>().getString(R.string.ad_b2c_scope_read)
        ).asList()
    }

}
