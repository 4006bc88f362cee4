/*
 * Builds a GetNotificationHistoriesUseCase from a Kodein instance. It looks up one untagged
 * ExecutionThread binding through its token's reflected type and passes it to the constructor.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetNotificationHistoriesUseCase

internal object GetNotificationHistoriesUseCaseProvider : Function1<Kodein, GetNotificationHistoriesUseCase> {
    override fun invoke(kodein: Kodein): GetNotificationHistoriesUseCase                    {
        val container = kodein._container
        var threadType: Type = GetNotificationHistoriesExecutionThreadToken().type
        // The token's type is the ExecutionThread class itself, so neither branch runs. A
        // ParameterizedType would be wrapped only when _needPTWrapper() asks for it, and any other
        // kind of Type is rejected.
        if (threadType is ParameterizedType && _needPTWrapper()) {
            threadType = KodeinParameterizedType(threadType)
        } else if (threadType !is ParameterizedType && threadType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val thread = container.nonNullProvider(Kodein.Bind(threadType, null)).invoke() as ExecutionThread
        return GetNotificationHistoriesUseCase(thread)
        }
}
