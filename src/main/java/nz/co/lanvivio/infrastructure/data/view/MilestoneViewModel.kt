/*
 * Wraps a stored MilestoneEntity in read-only view properties. GoalMilestone is chosen when the
 * milestone type is "goal", and plain Milestone otherwise. Network responses are first copied into
 * a new entity, with their data payload serialized to JSON, and then go through the same
 * mapFromLocal choice, so both sources produce the same subclasses. GoalMilestone parses that JSON
 * payload back on every read to expose donation progress.
 */
package nz.co.lanvivio.infrastructure.data.view

import com.github.salomonbrys.kodein.instance
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import nz.co.lanvivio.kodein
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.network.MilestoneDataResponseModel
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.utils.extensions.isJSONValid

sealed class MilestoneViewModel(private val entity: MilestoneEntity) {

    val milestoneIdentifier: MilestoneIdentifier
        get() = MilestoneIdentifier(
                entity.milestoneImageUrl,
                entity.milestoneThumbnailUrl,
                entity.position
        )

    /**
     * Returns null when the frame URL equals the NON_EXISTENT_SELFIE_IDENTIFIER marker. Otherwise
     * it builds an identifier and replaces null URLs with empty strings.
     */
    val selfieFrameIdentifier: SelfieFrameIdentifier?
        get() = if (entity.selfieFrameUrl == MilestoneEntity.NON_EXISTENT_SELFIE_IDENTIFIER) {
            null
        } else {
            SelfieFrameIdentifier(
                    entity.selfieFrameUrl ?: "",
                    entity.selfieFrameThumbnailUrl ?: ""
            )
        }

    val title: String?
        get() = entity.title

    val unlockedDescription: String
        get() = entity.unlockedDescription

    val lockedDescription: String
        get() = entity.lockedDescription


    /**
     * True only when the stored flag is exactly 1; any other value counts as not achieved.
     */
    val isAchieved: Boolean
        get() = entity.isAchieved == 1


    val colour: String
        get() = entity.colour

    /**
     * Keeps its own reference to the same entity so its private getter can read the data payload.
     */
    class GoalMilestone(private val entity: MilestoneEntity) : MilestoneViewModel(entity) {

        /**
         * Parsed afresh on every access, so donationsRequired and donationsCurrent each parse the
         * JSON separately. Invalid JSON yields null without an attempt to parse. A parse failure
         * is reported to Crashlytics and also yields null.
         */
        private val goal: MilestoneDataResponseModel.Goal?
            get() {
                val gson: Gson = kodein.instance()
                var goal: MilestoneDataResponseModel.Goal? = null

                if (gson.isJSONValid(entity.data)) {
                    try {
                        goal = gson.fromJson<MilestoneDataResponseModel>(entity.data, object : TypeToken<MilestoneDataResponseModel>() {}.type).goal
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                return goal
            }

        /**
         * With no parsed goal this is Int.MAX_VALUE. Paired with donationsCurrent's fallback of 0,
         * the current count then stays far below the required count.
         */
        val donationsRequired
            get() = goal?.donationsRequired ?: Int.MAX_VALUE

        val donationsCurrent
            get() = goal?.donationsCurrent ?: 0
    }

    class Milestone(entity: MilestoneEntity) : MilestoneViewModel(entity)

    companion object {
        fun mapFromLocal(item: MilestoneEntity): MilestoneViewModel {
            return when {
                // Exact, case-sensitive match; any other type value maps to plain Milestone.
                item.milestoneType == "goal" -> {
                    GoalMilestone(item)
                }
                else -> {
                    Milestone(item)
                }
            }
        }

        /**
         * Maps in input order; an empty input gives an empty list.
         */
        fun mapFromLocal(items: List<MilestoneEntity>): ArrayList<MilestoneViewModel> {
            val milestones = ArrayList<MilestoneViewModel>(items.size)
            items.forEach {
                milestones.add(mapFromLocal(it))
            }
            return milestones
        }

        /**
         * Null descriptions become empty strings. item.data is serialized to JSON so GoalMilestone
         * can later parse it back as MilestoneDataResponseModel. The entity is then classified
         * like a stored one.
         */
        fun mapFromNetwork(item: MilestoneResponseModel): MilestoneViewModel {
            val entity = MilestoneEntity()
            with(entity) {
                milestoneImageUrl = item.milestoneImageUrl
                milestoneThumbnailUrl = item.milestoneThumbnailUrl
                selfieFrameUrl = item.selfieFrameUrl
                selfieFrameThumbnailUrl = item.selfieFrameThumbnailUrl
                milestoneType = item.milestoneType
                title = item.title
                unlockedDescription = item.unlockedDescription ?: ""
                lockedDescription = item.lockedDescription ?: ""
                setIsAchieved(item.isAchieved)
                colour = item.colour
                setAchievedDate(item.achievedDate)
                lastModifiedDate = item.lastModifiedDate
                data = Gson().toJson(item.data)
            }
            return mapFromLocal(entity)
        }

        /**
         * Maps each response in input order; an empty input gives an empty list.
         */
        fun mapFromNetwork(items: List<MilestoneResponseModel>): ArrayList<MilestoneViewModel> {
            val milestones = ArrayList<MilestoneViewModel>(items.size)
            items.forEach {
                milestones.add(mapFromNetwork(it))
            }
            return milestones
        }
    }
}
