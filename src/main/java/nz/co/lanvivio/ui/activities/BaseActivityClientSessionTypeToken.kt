/*
 * Subclassing TypeToken captures ClientSession as the type key that BaseActivityLazyInstance6
 * resolves.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.session.ClientSession

public class BaseActivityClientSessionTypeToken : TypeToken<ClientSession>()
