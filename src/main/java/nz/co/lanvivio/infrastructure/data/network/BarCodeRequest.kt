package nz.co.lanvivio.infrastructure.data.network

/**
 * The bar code to draw and the image size in pixels.
 */
class BarCodeRequest(
    private val data: String,
    private val width: Int,
    private val height: Int
) {
    val queryMap: Map<String, String>
        get() = hashMapOf("data" to data, "width" to width.toString(), "height" to height.toString())
}
