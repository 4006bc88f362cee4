/*
 * Declares a Kodein type token for the NetworkUseCase from ReserveConfirmRequestModel to
 * ReserveConfirmResponseModel, the type bound under the BookAppointmentUseCase tag.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class BookAppointmentUseCaseTypeToken
    : TypeToken<NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>>()
