/*
 * Captures Navigator as the type key that BaseActivityLazyInstance2 resolves from Kodein.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.navigation.Navigator

public class BaseActivityNavigatorTypeToken : TypeToken<Navigator>()
