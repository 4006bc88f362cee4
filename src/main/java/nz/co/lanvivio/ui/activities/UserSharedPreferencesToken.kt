/*
 * A Kodein TypeToken subclass that captures the SharedPreferences type for lookups.
 */
package nz.co.lanvivio.ui.activities

import android.content.SharedPreferences

import com.github.salomonbrys.kodein.TypeToken

internal class UserSharedPreferencesToken : TypeToken<SharedPreferences>()
