/*
 * Captures UseCase<Void, Void>, identical to the type held by VoidToVoidUseCaseTypeToken.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class VoidUseCaseTypeToken : TypeToken<UseCase<Void, Void>>()
