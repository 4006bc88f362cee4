/*
 * Looks up one stored site by its siteGUID and emits it as a view model, or emits null, then
 * completes; the base UseCase runs the lookup on its subscribe scheduler.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

/**
 * Responsible for get donation location by is Id
 */
class GetDonationLocationByIdUseCase(
        executionThread: ExecutionThread
) : UseCase<String, LocationViewModel>(executionThread) {

    override fun buildUseCaseObservable(siteGuid: String?): Observable<LocationViewModel> {
        return Observable.create<LocationViewModel> { subscriber ->
            if (siteGuid != null) {
                val siteInfo: LocationEntity? = Select()
                        .from(LocationEntity::class.java)
                        .where(LocationEntity_Table.siteGUID.eq(siteGuid))
                        .querySingle()
                // querySingle returns the matching row or null. Both a null siteGuid and an
                // unknown GUID emit a null item rather than an error, so subscribers must accept
                // null before onCompleted.
                if (siteInfo != null) subscriber.onNext(LocationViewModel.mapFromLocal(siteInfo)) else subscriber.onNext(null)
            } else subscriber.onNext(null)
            subscriber.onCompleted()
        }
    }
}
