/*
 * Maps each milestone tier, from welcome to platinum, to its string identifier and its tile
 * drawable resource.
 */
package nz.co.lanvivio.infrastructure.utils

import androidx.annotation.DrawableRes

import nz.co.lanvivio.app.R

enum class MilestoneTile(val identifier: String, @DrawableRes val drawableResId: Int) {
    WELCOME("welcome", R.drawable.milestone_tile_welcome),
    RED("red", R.drawable.milestone_tile_red),
    BRONZE("bronze", R.drawable.milestone_tile_bronze),
    SILVER("silver", R.drawable.milestone_tile_silver),
    GOLD("gold", R.drawable.milestone_tile_gold),
    PLATINUM("platinum", R.drawable.milestone_tile_platinum)
}
