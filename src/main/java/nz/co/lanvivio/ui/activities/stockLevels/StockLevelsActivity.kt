package nz.co.lanvivio.ui.activities.stockLevels

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.material.tabs.TabLayout
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.GetStockLevelsResponse
import nz.co.lanvivio.infrastructure.data.view.StockLevelsViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetStockLevelsUseCase
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.activities.BaseActivity
import nz.co.lanvivio.ui.views.StockLevelsView

/**
 * Blood and plasma stock levels, one tab each. Signed-in donors with a known blood type get the
 * blood view that singles out their own type.
 */
class StockLevelsActivity : BaseActivity(), StockLevelsView, StockLevelFragmentsCallback {

    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    override val screenName: String = "Stock_Levels"

    override val activityModule = Kodein.Module {
        bind<NetworkUseCase<Void, GetStockLevelsResponse>>("GetStockLevelsUseCase") with provider {
            GetStockLevelsUseCase(instance(), instance(), instance())
        }
    }

    private val presenter by lazy { StockLevelsPresenter() }

    private val tabLayout by lazy { TabLayout(this) }
    private val progressBar by lazy { ProgressBar(this) }
    private val paneId = View.generateViewId()

    /**
     * Null until the first response; tabs chosen before then show nothing.
     */
    private var stockLevels: StockLevelsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stock level fragments take their callback in the constructor, so the framework
        // cannot re-create them: no saved state is restored, and the levels are fetched again.
        super.onCreate(null)

        // activity_single_pane only holds the content frame, so the tabs, the pane and the
        // progress bar are put into it here.
        findViewById<FrameLayout>(R.id.content)!!.apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(tabLayout)
                addView(FrameLayout(context).apply { id = paneId },
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            })
            addView(progressBar, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

        StockLevelsView.TabType.values().forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it.label))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showStockLevels(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Unused
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Unused
            }
        })

        presenter.initialize(this, kodein)
        presenter.getStockLevels()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    override fun showErrorMessage(errorMessage: String) {
        showErrorMessage("Error", errorMessage)
    }

    override fun setStockLevels(stockLevels: StockLevelsViewModel) {
        this.stockLevels = stockLevels
        showStockLevels(tabLayout.selectedTabPosition)
    }

    private fun showStockLevels(position: Int) {
        val levels = stockLevels ?: return
        val bloodType = getUserInfo(sharedPref)?.bloodType
        val fragment = when (StockLevelsView.TabType.values().first { it.position == position }) {
            StockLevelsView.TabType.PLASMA ->
                StockLevelsPlasmaFragment.newInstance(levels.stockLevelsPlasmaDataModel, this)
            StockLevelsView.TabType.BLOOD -> if (bloodType != null) {
                StockLevelBloodSignedInFragment.newInstance(levels.stockLevelsBloodDataModel, bloodType, this)
            } else {
                StockLevelBloodSignedOutFragment.newInstance(levels.stockLevelsBloodDataModel, this)
            }
        }
        supportFragmentManager.beginTransaction().replace(paneId, fragment).commit()
    }

    /**
     * As on the main and appointments screens: therapeutic donors get a dialog instead of
     * booking, and platelet donors are sent to the blood centres list.
     */
    override fun onBookAppointment() {
        val user = getUserInfo(sharedPref)
        if (user?.isTherapeuticDonor == true) {
            showAlertDialog(this, null, getString(R.string.book_appointment_cannot_reschedule_therapeutic)).show()
        } else if (user?.donorDonationTypeID.equals("PLATELETS")) {
            navigator.navigateToOurBloodCentres(this)
        } else {
            navigator.navigateToBookAppointment(this)
        }
    }
}
