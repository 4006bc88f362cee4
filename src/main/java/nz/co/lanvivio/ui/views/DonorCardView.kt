/*
 * Donor card contract: it shows a barcode, which may be null, and adds the card to a wallet from a
 * URL.
 */
package nz.co.lanvivio.ui.views

interface DonorCardView : LoadDataView {

    fun setBarCode(barcodeInfo: String?)

    fun addCardToWallet(url: String)
}
