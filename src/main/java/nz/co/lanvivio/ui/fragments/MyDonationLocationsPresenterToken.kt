/*
 * Type token carrying MyDonationLocationsPresenter's full type for Kodein binding or retrieval.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.presenters.MyDonationLocationsPresenter

class MyDonationLocationsPresenterToken : TypeToken<MyDonationLocationsPresenter>()
