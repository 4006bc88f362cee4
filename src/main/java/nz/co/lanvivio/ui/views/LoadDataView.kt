/*
 * Adds show and hide loading callbacks to the base DefaultView contract.
 */
package nz.co.lanvivio.ui.views

interface LoadDataView : DefaultView {

    fun showLoading()

    fun hideLoading()

}
