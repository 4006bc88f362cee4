/*
 * Shows blood stock levels to a signed-in user for one blood type. Every tube whose bloodType
 * equals the fragment's bloodType argument goes into a separate top container, and every other
 * tube fills two rows below it. onCreate reads the arguments stored by newInstance, so the model
 * and blood type are set before onViewCreated builds the tubes in setUI. onViewCreated then
 * connects the book-appointment button to the callback.
 */
package nz.co.lanvivio.ui.activities.stockLevels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.StockLevelViewDataModel
import nz.co.lanvivio.infrastructure.data.view.StockLevelsBloodDataModel
import nz.co.lanvivio.ui.widgets.StockLevelsView

/**
 * The callback comes only through the constructor and is not put in the arguments Bundle;
 * newInstance is where it is supplied.
 */
class StockLevelBloodSignedInFragment(private var callback: StockLevelFragmentsCallback) : Fragment() {

    private var model: StockLevelsBloodDataModel? = null
    private var bloodType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys "param1" and "param2" must match those written by newInstance. If there are no
        // arguments, both fields stay null.
        arguments?.let {
            model = it.getParcelable("param1")
            bloodType = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_stock_level_blood_signed_in,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUI needs the inflated view to find its containers, so it runs here and not in
        // onCreate.
        setUI()
        this.view!!.findViewById<Button>(R.id.btn_book_appointment).setOnClickListener {
            callback.onBookAppointment()
        }
    }

    private fun setUI() {
        // With a null model nothing is drawn, but the button is still connected.
        model?.let {
            val otherStockLevels = mutableListOf<StockLevelViewDataModel>()
            val allTubes = it.stockLevels
            // x counts the tubes placed in the two rows, including padding. It decides which row
            // each tube goes into and how many invisible tubes are added.
            var x = 0;
            allTubes.forEach { stockLevel ->
                if (stockLevel.bloodType == bloodType) {
                    val stockLevelsView = StockLevelsView(requireContext(), forSignIn = false)
                    stockLevelsView.layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                    stockLevelsView.setTube(stockLevel)
                    view!!.findViewById<FrameLayout>(R.id.top_tube_container)
                        .addView(stockLevelsView)
                } else {
                    otherStockLevels.add(stockLevel)
                }
            }
            otherStockLevels.forEach { stockLevel ->
                val stockLevelsView = StockLevelsView(requireContext(), forSignIn = true)
                stockLevelsView.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                stockLevelsView.setTube(stockLevel)
                when {
                    // Indices 0–2 fill the top row and every later tube goes to the bottom row.
                    // For example, with 5 other tubes, the top row gets 3 and the bottom row gets
                    // 2.
                    x <= 2 -> view!!.findViewById<LinearLayout>(R.id.tubes_container_top_row)
                        .addView(stockLevelsView)
                    else -> view!!.findViewById<LinearLayout>(R.id.tubes_container_bottom_row)
                        .addView(stockLevelsView)
                }
                x++
            }
            // Pad the bottom row with invisible tubes so the layout stays aligned
            while (x <= 6) {
                val emptyView = StockLevelsView(requireContext(), forSignIn = true)
                emptyView.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                // INVISIBLE, unlike GONE, keeps the view's space, so each pad fills a slot.
                // Padding continues until x reaches 7. With 5 other tubes it adds 2, giving the
                // bottom row 4. With 7 or more it adds none. With no other tubes it puts 7
                // invisible tubes in the bottom row.
                emptyView.visibility = View.INVISIBLE
                view!!.findViewById<LinearLayout>(R.id.tubes_container_bottom_row)
                    .addView(emptyView)
                x++
            }
        }
    }

    companion object {
        /**
         * Stores the model and blood type under the keys onCreate reads; the callback goes to the
         * constructor instead.
         */
        fun newInstance(param1: StockLevelsBloodDataModel, param2: String, callback: StockLevelFragmentsCallback) =
            StockLevelBloodSignedInFragment(callback).apply {
                arguments = Bundle().apply {
                    putParcelable("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
