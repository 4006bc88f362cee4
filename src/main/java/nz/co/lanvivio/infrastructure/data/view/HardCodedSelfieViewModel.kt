/*
 * Pairs a thumbnail resource id with its frame resource id, compared by value.
 */
package nz.co.lanvivio.infrastructure.data.view

// Selfie thumbnail and frame resources that are hard-coded in the app
data class HardCodedSelfieViewModel(val thumbnailRes: Int,
                                    val frameRes: Int
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is HardCodedSelfieViewModel) return false

        if (thumbnailRes != other.thumbnailRes) return false
        if (frameRes != other.frameRes) return false

        return true
    }

    override fun hashCode(): Int
    {
        // For example, thumbnailRes 2 and frameRes 5 give 31 * 2 + 5 = 67, and equal pairs always
        // hash alike.
        var result = thumbnailRes
        result = 31 * result + frameRes
        return result
    }

}
