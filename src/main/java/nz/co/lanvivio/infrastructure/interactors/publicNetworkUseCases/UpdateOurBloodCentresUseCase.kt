/*
 * Fetches the blood-centre list from the public API and replaces the locally stored centres with
 * it. buildUseCaseObservable supplies the request, and mapAction takes the decoded list and
 * rewrites the OurBloodCentreEntity table from it.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import com.raizlabs.android.dbflow.sql.language.Delete
import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class UpdateOurBloodCentresUseCase(
    private val apiAdapter: PublicAdapter,
    executionThread: ExecutionThread,
    clientSession: ClientSession
) :
    NetworkUseCase<Void, ArrayList<OurBloodCentreResponseModel>>(executionThread, clientSession) {

    override fun buildUseCaseObservable(arg: Void?): Observable<Response<ArrayList<OurBloodCentreResponseModel>>> {
        return apiAdapter.getOurBloodCentres()
    }

    override fun mapAction(arg: ArrayList<OurBloodCentreResponseModel>) {
        // The whole table is cleared before any centre is saved, so centres missing from the
        // response are dropped and an empty list leaves the table empty.
        Delete.table(OurBloodCentreEntity::class.java)
        for (item in arg) {
            OurBloodCentreEntity.mapFromNetwork(item).save()
        }
    }

}
