/*
 * Captures the full generic type of a NetworkUseCase taking Void and returning an ArrayList of
 * DonationHistoryResponseModel.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class DonationHistoryUseCaseToken: TypeToken<NetworkUseCase<Void, ArrayList<DonationHistoryResponseModel>>>()
