package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetDonationLocationByIdUseCase

/**
 * Builds the use case from the single untagged ExecutionThread binding. A missing binding throws
 * during resolution.
 * Only the execution thread comes from the container; each invoke builds a new use case from it.
 */
internal object GetDonationLocationByIdUseCaseProvider : Function1<Kodein, GetDonationLocationByIdUseCase> {
    override fun invoke(kodein: Kodein): GetDonationLocationByIdUseCase                      {
        val container = kodein._container
        // ExecutionThread is non-generic, so this is a Class and no wrapping happens.
        var threadType: Type = GetDonationLocationByIdExecutionThreadToken().type
        if (threadType is ParameterizedType && _needPTWrapper()) {
            threadType = KodeinParameterizedType(threadType)
        } else if (threadType !is ParameterizedType && threadType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The null tag means only the untagged binding can satisfy this lookup.
        val thread = container.nonNullProvider(Kodein.Bind(threadType, null)).invoke() as ExecutionThread
        return GetDonationLocationByIdUseCase(thread)
        }
}
