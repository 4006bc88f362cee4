/*
 * Shows one plasma stock gauge. newInstance parcels a StockLevelsPlasmaDataModel into the
 * arguments, onCreate reads it back, and onViewCreated fills the labels through setUI. setUI also
 * sets the gold indicator's height from how close the current stock is to the target. The booking
 * button passes its clicks to the callback given to the constructor.
 */
package nz.co.lanvivio.ui.activities.stockLevels

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.StockLevelsPlasmaDataModel

/**
 * The callback is held only as a constructor field, and only the data model goes into the
 * arguments bundle.
 */
class StockLevelsPlasmaFragment(private val callback: StockLevelFragmentsCallback) : Fragment() {

    private var model: StockLevelsPlasmaDataModel? = null

    companion object {
        /**
         * The model is stored under the key "param1", the same key that onCreate reads.
         */
        fun newInstance(param1: StockLevelsPlasmaDataModel, callback: StockLevelFragmentsCallback): StockLevelsPlasmaFragment {
            val fragment = StockLevelsPlasmaFragment(callback)
            val args = Bundle()
            args.putParcelable("param1", param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments or the key is absent, model stays null and setUI shows the
        // empty state.
        arguments?.let {
            model = it.getParcelable("param1")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stock_levels_plasma, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUI calls requireView, so it can only run once onCreateView has returned a view, which
        // is why it is called here.
        setUI()

        view.findViewById<Button>(R.id.btn_book_appointment).setOnClickListener {
            callback.onBookAppointment()
        }
    }

    private fun setUI() {
        // With no model, every label is blanked and the indicator gets the 20dp base height, the
        // same height as a stock level of zero.
        if (model == null) {
            requireView().findViewById<TextView>(R.id.label_top_left).text = ""
            requireView().findViewById<TextView>(R.id.label_bottom_left).text = ""
            requireView().findViewById<TextView>(R.id.label_current_date).text = ""
            requireView().findViewById<TextView>(R.id.label_current_stock_level).text = ""
            requireView().findViewById<TextView>(R.id.label_top_right).text = ""
            requireView().findViewById<TextView>(R.id.label_bottom_right).text = ""

            var p = requireView().findViewById<View>(R.id.view_gold_indicator).layoutParams
            p.height = dpToPx(20f)
            requireView().findViewById<View>(R.id.view_gold_indicator).layoutParams = p
            return
        }

        model?.let {
            requireView().findViewById<TextView>(R.id.label_top_left).text = getDateStringToDisplay(
                    it.endDate
            )

            requireView().findViewById<TextView>(R.id.label_bottom_left).text = getDateStringToDisplay(
                    it.startDate
            )

            val currentDate = getDateStringToDisplay(it.currentDate)
            requireView().findViewById<TextView>(R.id.label_current_date).text = currentDate

            val currentStockLevel = it.currentStockLevel
            requireView().findViewById<TextView>(R.id.label_current_stock_level).text = currentStockLevel.toString()
            requireView().findViewById<TextView>(R.id.label_top_right).text = it.targetStockLevel.toString()
            // The bottom right label is the fixed floor of the gauge, while the top right label
            // shows the target.
            requireView().findViewById<TextView>(R.id.label_bottom_right).text = "0"

            // The level is clamped to the range 0..target so the bar never passes its full height:
            // with a target of 500, a level of 650 gives 500 and a level of -10 gives 0.
            val x = when {
                currentStockLevel < 0 -> {
                    0
                }
                currentStockLevel > it.targetStockLevel -> {
                    it.targetStockLevel
                }
                else -> {
                    currentStockLevel
                }
            }

            // Indicator height: 20dp base plus up to 250dp scaled by the stock level relative to the target
            val d = if (it.targetStockLevel != 0) x.toFloat() / it.targetStockLevel.toFloat() else 0f
            // With a target of 500 and a level of 250, d is 0.5 and y is 145dp. A target of 0
            // skips the division and gives 20dp.
            val y = (d * 250f + 20f)
            val px = dpToPx(y)

            // The layout params are assigned back to the view so it is laid out again at the new
            // height.
            var p = requireView().findViewById<View>(R.id.view_gold_indicator).layoutParams
            p.height = px
            requireView().findViewById<View>(R.id.view_gold_indicator).layoutParams = p
        }
    }

    /**
     * Converts a day-abbreviated month-year string to one with no leading zero on the day and the
     * month spelled out in full. Text that does not parse, including an empty string, gives an
     * empty result.
     */
    private fun getDateStringToDisplay(dateString: String) : String {
        val date = try {
            SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(dateString)
        } catch (e: ParseException) {
            null
        }
        date?.let {
            return SimpleDateFormat("d MMMM yyyy", Locale.US).format(date)

        }
        return ""
    }

    /**
     * Scales dp by the screen density and rounds to the nearest whole pixel.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
        ).roundToInt()
    }
}
