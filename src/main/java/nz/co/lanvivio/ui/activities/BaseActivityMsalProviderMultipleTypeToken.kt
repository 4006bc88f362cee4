/*
 * Captures MsalProviderMultiple as the type key that BaseActivityLazyInstance8 resolves from
 * Kodein.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple

public class BaseActivityMsalProviderMultipleTypeToken : TypeToken<MsalProviderMultiple>()
