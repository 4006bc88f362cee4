/*
 * Updates the user's hearing assistance flag, refreshes the cached user info and then confirms a
 * booking, returning the confirmation response. After that, mapAction clears the stored nearest
 * locations and their last update preference so they are fetched afresh.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateAccountAndBookAppointmentRequestModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.forceClearLocationsAndLastUpdateLocationsPreference
import nz.co.lanvivio.infrastructure.utils.setLastUserInfoFetchAttemptTimestamp
import nz.co.lanvivio.infrastructure.utils.setUserInfo
import retrofit2.Response
import rx.Observable

class UpdateContactAndBookAppointmentUseCase(
    private val apiAdapter: PrivateAdapter, private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread, clientSession: ClientSession
) : NetworkUseCase<UpdateAccountAndBookAppointmentRequestModel, ReserveConfirmResponseModel>(
    executionThread,
    clientSession
) {

    override fun buildUseCaseObservable(model: UpdateAccountAndBookAppointmentRequestModel?): Observable<Response<ReserveConfirmResponseModel>> {
        if (model == null) {
            throw UnsupportedOperationException()
        }

        // Three requests run in order: update contact, refetch user info, then confirm the
        // booking. A failed contact update throws, which ends the chain before the next step.
        return apiAdapter.updateContact(model.isHearingAssistanceRequired)
            .flatMap { response ->
                if (!response.isSuccessful) {
                    // The exception message is the raw error body text, or null when there is no
                    // body, and the thrown exception surfaces as an error on the returned
                    // observable.
                    throw IllegalStateException(response.errorBody()?.string())
                }
                // Refetching here brings the user info in shared preferences in line with the
                // contact change just made on the server.
                apiAdapter.getUserInfo()
                    .map { userInfoResponse ->
                        if (userInfoResponse.isSuccessful) {
                            // The fetch timestamp and the user info are saved only for a
                            // successful response; the lambda yields Unit, which the confirm step
                            // ignores.
                            setLastUserInfoFetchAttemptTimestamp(sharedPref)
                            setUserInfo(sharedPref, userInfoResponse.body())
                            return@map
                        } else {
                            throw IllegalStateException(userInfoResponse.errorBody()?.string())
                        }
                    }
            }.flatMap {
                // Runs only after both earlier steps succeed, since a failure in either one throws
                // before reaching here.
                apiAdapter.confirm(model.reserveConfirmRequestModel.queryMap)
            }
    }

    override fun mapAction(arg: ReserveConfirmResponseModel) {
        // Clear the nearest Sites.
        forceClearLocationsAndLastUpdateLocationsPreference(sharedPref)
    }
}
