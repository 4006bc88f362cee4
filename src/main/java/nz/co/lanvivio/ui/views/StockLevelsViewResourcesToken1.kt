/*
 * Kodein type token for Resources; the internal constructor keeps instantiation inside this
 * module.
 */
package nz.co.lanvivio.ui.views

import android.content.res.Resources

import com.github.salomonbrys.kodein.TypeToken

class StockLevelsViewResourcesToken1 internal constructor() : TypeToken<Resources>()
