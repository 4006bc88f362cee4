/*
 * Base contract for screen views: two error callbacks, plus a Kodein container exposed for
 * dependency lookup.
 */
package nz.co.lanvivio.ui.views

import com.github.salomonbrys.kodein.Kodein

interface DefaultView {

    fun onArchitectureError(type: Int, userMessage: String)

    fun showErrorMessage(errorMessage: String)

    val fragmentKodein: Kodein
}
