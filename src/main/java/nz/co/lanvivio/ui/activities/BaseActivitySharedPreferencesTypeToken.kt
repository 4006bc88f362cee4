/*
 * Captures SharedPreferences as the type key that BaseActivityLazyInstance4 resolves from Kodein.
 */
package nz.co.lanvivio.ui.activities

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.TypeToken

public class BaseActivitySharedPreferencesTypeToken : TypeToken<SharedPreferences>()
