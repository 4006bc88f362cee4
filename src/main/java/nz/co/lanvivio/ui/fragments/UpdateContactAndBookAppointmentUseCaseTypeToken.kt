/*
 * Declares a Kodein type token for the NetworkUseCase from
 * UpdateAccountAndBookAppointmentRequestModel to ReserveConfirmResponseModel, the type bound under
 * the UpdateContactAndBookAppointmentUseCase tag.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateAccountAndBookAppointmentRequestModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class UpdateContactAndBookAppointmentUseCaseTypeToken
    : TypeToken<NetworkUseCase<UpdateAccountAndBookAppointmentRequestModel, ReserveConfirmResponseModel>>()
