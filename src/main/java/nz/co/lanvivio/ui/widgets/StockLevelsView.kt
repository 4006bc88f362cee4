/*
 * Shows one stock entry as a labelled tube whose filled bar height follows the stock percentage.
 * The forSignIn constructor records the size choice, then inflates the small or regular layout
 * into this view and binds four child views. setTube fills the labels from the model and resizes
 * the level bar, so it needs those views to be bound first.
 */
package nz.co.lanvivio.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.roundToInt
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.StockLevelViewDataModel

class StockLevelsView: LinearLayout {

    private lateinit var labelTypeCharacter: TextView
    private lateinit var labelTypeSymbol: TextView
    private lateinit var labelCountDown: TextView
    private lateinit var viewLevel: View

    private var isSmall: Boolean = false

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(
            context: Context,
            forSignIn: Boolean) : this(context, null, 0) {

        // This must be set before initializeView runs, because initializeView reads it to pick the
        // layout.
        this.isSmall = forSignIn

        initializeView()
    }

    private fun initializeView() {

        val layoutInflater: LayoutInflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val inflatedView = if (isSmall)
            layoutInflater.inflate(R.layout.view_sotck_levels_small, this, true)
        else
            layoutInflater.inflate(R.layout.view_sotck_levels, this, true)

        labelTypeCharacter = inflatedView.findViewById(R.id.label_type_character)
        labelTypeSymbol = inflatedView.findViewById(R.id.label_type_symbol)
        labelCountDown = inflatedView.findViewById(R.id.label_count_down)
        viewLevel = inflatedView.findViewById(R.id.view_level)
    }

    fun setTube(model: StockLevelViewDataModel) {

        val countdown = model.run {

            // Only exactly 1 gets the singular form, so 0 reads "0 days".
            if (numberOfDays == 1) "$numberOfDays day" else "$numberOfDays days"
        }

        // The blood type is split into all but its last character and that last character, e.g.
        // "AB+" gives "AB" and "+". An empty value leaves both labels empty.
        val typeCharacter = if (model.bloodType.isEmpty())
            ""
        else
            model.bloodType.substring(0, model.bloodType.length - 1)

        val typeSymbol = if (model.bloodType.isEmpty())
            ""
        else
            model.bloodType.last().toString()

        labelCountDown.text = countdown
        labelTypeCharacter.text = typeCharacter
        labelTypeSymbol.text = typeSymbol

        // Caps the percentage at 100 so the bar never grows past its maximum height.
        val level = if (model.currentStockLevel > 100) 100 else model.currentStockLevel

        val individualMaxHeight = if (isSmall) 79 else 120

        // Integer division truncates before the dp conversion: level 60 in the small layout gives
        // 60 * 79 / 100 = 47 dp.
        val calculatedHeight = ((level * individualMaxHeight) / 100).toFloat().dpToPx()

        val params = viewLevel.layoutParams

        params.height = calculatedHeight

        viewLevel.layoutParams = params
    }

    private fun Float.dpToPx() = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this,
            resources.displayMetrics).roundToInt()
}
