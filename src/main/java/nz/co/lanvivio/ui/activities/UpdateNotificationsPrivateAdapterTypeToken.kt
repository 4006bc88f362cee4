/*
 * Captures PrivateAdapter as a Kodein type key; subclassing keeps the type argument visible at
 * runtime.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.PrivateAdapter

public class UpdateNotificationsPrivateAdapterTypeToken : TypeToken<PrivateAdapter>()
