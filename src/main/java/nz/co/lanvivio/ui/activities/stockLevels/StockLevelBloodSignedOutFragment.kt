/*
 * Shows every blood stock-level tube to a signed-out user in two rows, without picking out any
 * blood type. onCreate reads the model that newInstance stored under "param1". onViewCreated then
 * builds the tubes in setUI and connects the book-appointment button to the callback.
 */
package nz.co.lanvivio.ui.activities.stockLevels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.StockLevelsBloodDataModel
import nz.co.lanvivio.ui.widgets.StockLevelsView

class StockLevelBloodSignedOutFragment(private var callback: StockLevelFragmentsCallback) : Fragment() {
    private var model: StockLevelsBloodDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match newInstance. If there are no arguments, model stays null and
            // setUI draws nothing.
            model = it.getParcelable("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_stock_level_blood_signed_out, container, false,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUI()

        // Runs after setUI, so the button is connected even when no tubes were drawn.
        this.view!!.findViewById<Button>(R.id.btn_book_appointment).setOnClickListener {
            callback.onBookAppointment()
        }
    }

    private fun setUI() {
        model?.let {
            val allTubes = it.stockLevels
            // x counts every tube placed, real or padding, and picks its row.
            var x = 0;
            allTubes.forEach { stockLevel ->
                val stockLevelsView = StockLevelsView(requireContext(), forSignIn = true)
                stockLevelsView.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                stockLevelsView.setTube(stockLevel)
                when {
                    // Indices 0–3 go to the top row and every later tube goes to the bottom row.
                    // For example, with 6 tubes, the top row gets 4 and the bottom row gets 2.
                    x <= 3 -> view!!.findViewById<LinearLayout>(R.id.tubes_container_top_row)
                        .addView(stockLevelsView)
                    else -> view!!.findViewById<LinearLayout>(R.id.tubes_container_bottom_row)
                        .addView(stockLevelsView)
                }
                x++
            }
            // Pad the bottom row with invisible tubes so the layout stays aligned
            while (x <= 7) {
                val emptyView = StockLevelsView(requireContext(), forSignIn = true)
                emptyView.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                // Padding stops when x reaches 8, so 6 tubes get 2 invisible tubes and a bottom
                // row of 4. With 8 or more tubes, none are added. INVISIBLE keeps each slot's
                // space.
                emptyView.visibility = View.INVISIBLE
                view!!.findViewById<LinearLayout>(R.id.tubes_container_bottom_row)
                    .addView(emptyView)
                x++
            }
        }
    }

    companion object {
        /**
         * Only the model goes into the arguments; the callback is passed to the constructor.
         */
        fun newInstance(param1: StockLevelsBloodDataModel, callback: StockLevelFragmentsCallback) =
            StockLevelBloodSignedOutFragment(callback).apply {
                arguments = Bundle().apply {
                    putParcelable("param1", param1)
                }
            }
    }
}
