/*
 * Fetches the user's donation history and replaces the local donation history table with it. The
 * input is unused, and the local write happens in mapAction, which receives the list of response
 * models.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import com.raizlabs.android.dbflow.sql.language.Delete
import java.util.ArrayList
import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity
import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class UpdateDonationHistoryUseCase(private val apiAdapter: PrivateAdapter, private val sharedPref: SharedPreferences,
                                   executionThread: ExecutionThread, clientSession: ClientSession
) : NetworkUseCase<Void, ArrayList<DonationHistoryResponseModel>>(executionThread, clientSession) {
    override fun buildUseCaseObservable(nothing: Void?): Observable<Response<ArrayList<DonationHistoryResponseModel>>> {
        return apiAdapter.getDonationHistory()
    }

    override fun mapAction(arg: ArrayList<DonationHistoryResponseModel>) {
        updateLocal(arg)
    }

    private fun updateLocal(model: ArrayList<DonationHistoryResponseModel>) {
        // All existing rows are deleted first, so the table mirrors only the latest list: three
        // items give three rows, and an empty list leaves it empty.
        Delete.table(DonationHistoryEntity::class.java)
        model.forEach { DonationHistoryEntity.mapFromNetwork(it).save() }
    }
}
