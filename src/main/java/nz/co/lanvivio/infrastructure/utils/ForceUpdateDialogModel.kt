/*
 * Gson model for a force-update dialog, holding a title, message and button label for each
 * platform under "ios" and "android"; only the android item is public.
 */
package nz.co.lanvivio.infrastructure.utils

import com.google.gson.annotations.SerializedName

data class ForceUpdateDialogModel(
    @SerializedName(value = "ios") private val ios: ForceUpdateDialogItem,
    @SerializedName(value = "android") val android: ForceUpdateDialogItem
) {

    data class ForceUpdateDialogItem(
        @SerializedName(value = "title") val title: String,
        @SerializedName(value = "message") val message: String,
        @SerializedName(value = "button_label") val buttonLabel: String
    )

}
