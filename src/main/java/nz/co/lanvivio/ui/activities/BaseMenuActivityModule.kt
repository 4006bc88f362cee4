/*
 * An empty Kodein module that declares no bindings.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.Kodein

internal val baseMenuActivityModule = Kodein.Module { }
