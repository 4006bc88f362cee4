/*
 * Switches LocationsView content when a tab is selected: the tab's position is matched to a
 * TabType, and MAP or FAVOURITES is passed to switchContent. Reselecting or unselecting a tab does
 * nothing.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.google.android.material.tabs.TabLayout

import nz.co.lanvivio.ui.views.LocationsView

class LocationsPresenter : ActivityPresenter<LocationsView>(), TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Unused
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Unused
    }

    override fun onTabSelected(tab: TabLayout.Tab) {

        // first throws NoSuchElementException if no TabType has this tab's position.
        val selectedTab: LocationsView.TabType = LocationsView.TabType.values().first { it.position == tab.position }
        when (selectedTab) {
            LocationsView.TabType.MAP -> view.switchContent(LocationsView.TabType.MAP)
            LocationsView.TabType.FAVOURITES -> view.switchContent(LocationsView.TabType.FAVOURITES)
            else -> Unit
        }
    }
}
