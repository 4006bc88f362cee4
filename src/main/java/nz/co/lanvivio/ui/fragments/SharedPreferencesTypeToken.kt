/*
 * Gives Kodein the non-generic SharedPreferences type for binding lookups.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences

import com.github.salomonbrys.kodein.TypeToken

class SharedPreferencesTypeToken : TypeToken<SharedPreferences>()
