/*
 * Captures the type of a UseCase that takes Void and produces a String.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class StringUseCaseToken: TypeToken<UseCase<Void, String>>()
