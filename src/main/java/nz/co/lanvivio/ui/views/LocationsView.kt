package nz.co.lanvivio.ui.views

interface LocationsView {

    fun switchContent(tabType: TabType)

    /**
     * position is the tab's index in the tab layout and label its text.
     */
    enum class TabType(val position: Int, val label: String) {
        MAP(0, "Map"),
        FAVOURITES(1, "Favourites")
    }
}
