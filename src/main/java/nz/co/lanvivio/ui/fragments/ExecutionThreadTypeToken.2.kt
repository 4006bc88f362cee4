package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.executors.ExecutionThread

/**
 * Subclassing captures ExecutionThread at runtime as a Kodein lookup key.
 */
class ExecutionThreadTypeToken : TypeToken<ExecutionThread>()
