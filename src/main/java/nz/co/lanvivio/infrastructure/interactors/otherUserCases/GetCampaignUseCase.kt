/*
 * Emits the active campaigns stored locally as one list of view models, then completes; the base
 * UseCase runs the read on its subscribe scheduler.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity
import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity_Table
import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

/**
 * Responsible for get campaign List
 */
class GetCampaignUseCase(
        executionThread: ExecutionThread
) : UseCase<Void, ArrayList<CampaignViewModel>>(executionThread) {

    override fun buildUseCaseObservable(parameter: Void?): Observable<ArrayList<CampaignViewModel>> {
        return Observable.create<ArrayList<CampaignViewModel>> { subscriber ->
            subscriber.onNext(CampaignViewModel.mapFromLocal(readCampaignsFromLocal()))
            subscriber.onCompleted()
        }
    }

    /**
     * Keeps only rows whose campaignStatus is true and sorts them by campaignOrder ascending, so
     * the lowest order comes first. If no campaign is active, the query result is empty.
     */
    private fun readCampaignsFromLocal(): List<CampaignEntity> {
        return Select()
                .from(CampaignEntity::class.java)
                .where(CampaignEntity_Table.campaignStatus.eq(true))
                .orderBy(CampaignEntity_Table.campaignOrder.nameAlias, true).queryList()
    }
}
