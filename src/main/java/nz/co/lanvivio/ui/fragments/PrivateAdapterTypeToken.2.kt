package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.PrivateAdapter

/**
 * Fixing the type argument in a subclass keeps PrivateAdapter readable from the generic superclass
 * at runtime.
 */
internal class PrivateAdapterTypeToken: TypeToken<PrivateAdapter>() {
}
