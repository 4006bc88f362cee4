package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.StockLevelsViewModel

interface StockLevelsView {

    fun showLoading()

    fun hideLoading()

    fun showErrorMessage(errorMessage: String)

    fun setStockLevels(stockLevels: StockLevelsViewModel)

    /**
     * position is the tab's index in the tab layout and label its text.
     */
    enum class TabType(val position: Int, val label: String) {
        BLOOD(0, "Blood"),
        PLASMA(1, "Plasma")
    }
}
